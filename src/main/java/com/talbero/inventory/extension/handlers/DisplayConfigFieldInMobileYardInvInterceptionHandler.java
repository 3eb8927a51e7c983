/*
 * Runs an extension that supplies a configuration value for a unit facility visit shown in the
 * mobile yard inventory. safeInvoke passes the UFV_GKEY parameter to the interceptor's
 * getConfigValue and keeps the returned string, which callers read through getConfigValue after
 * the invocation.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.EDisplayConfigFieldInMobileYardInv;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DisplayConfigFieldInMobileYardInvInterceptionHandler
        extends AbstractExtensionHandler<ArgoExtensionContext, EDisplayConfigFieldInMobileYardInv, ArgoExtensionResponse>
        implements IDisplayConfigFieldInMobileYardInvHandler {

    /**
     * Holds the result of the last invocation, and is null until one has run.
     */
    private String _configValue;

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EDisplayConfigFieldInMobileYardInv inInterceptor, ArgoExtensionResponse inResponse) {
        Map<String, Object> params = inContext.getParameters();
        Serializable ufvGkey = (Serializable) params.get("UFV_GKEY");
        // The value is stored as returned, null or empty included, and the status is OK either
        // way.
        _configValue = inInterceptor.getConfigValue(ufvGkey);
        inResponse.setStatus(ExtensionResponseStatus.OK);
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // The extension is found by the class name in the context.
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    @Override
    public String getConfigValue() {
        return _configValue;
    }

    public final static Logger LOGGER = Logger.getLogger(DisplayConfigFieldInMobileYardInvInterceptionHandler.class);
}
