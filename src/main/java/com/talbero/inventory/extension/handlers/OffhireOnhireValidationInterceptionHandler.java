/*
 * Passes the whole context parameter map to EOffhireOnhireValidation.validateAll without
 * inspecting it. The extension is found by the class name in the context, and the response is a
 * fresh ArgoExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.EOffhireOnhireValidation;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Handles OffhireOnhireValidation interceptor
 *
 */
public class OffhireOnhireValidationInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, EOffhireOnhireValidation, ArgoExtensionResponse> implements IOffhireOnhireValidationInterceptionHandler {

    public static final Logger LOGGER = Logger.getLogger(OffhireOnhireValidationInterceptionHandler.class);

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EOffhireOnhireValidation inInterceptor, ArgoExtensionResponse inResponse) {
        Map map = (Map) inContext.getParameters();
        // There is no key lookup here, so every entry, including any trigger value, reaches the
        // interceptor in the same map object.
        inInterceptor.validateAll(map);
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // The extension name comes from the context, not a constant, so the class name the caller
        // set decides which extension is looked up.
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }
}
