/*
 * Runs a barcode template code extension and returns its response. It builds an extension context
 * from the user, class name and method name, then fetches the handler bean
 * "barcodeTemplateHandler" from the portal application context. It passes the context to that
 * handler and logs the result at debug level. The helper holds no per-call state.
 */
package com.talbero.inventory.business;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.extension.handlers.BarcodeTemplateExtensionResponse;
import com.talbero.inventory.extension.handlers.IBarcodeTemplateHandler;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BarcodeTemplateHelper {
    public BarcodeTemplateExtensionResponse invokeCodeExtension(@NotNull UserContext inUserContext, @Nullable String inExtClassName, @NotNull String inExtMethodName) {
        // A null class name falls back to "BarcodeZPLTemplate", so callers may omit it; the method
        // name has no fallback.
        if (inExtClassName == null) {
            inExtClassName = "BarcodeZPLTemplate";
        }
        ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inUserContext, inExtClassName, inExtMethodName);
        IBarcodeTemplateHandler handler = (IBarcodeTemplateHandler) PortalApplicationContext.getBean("barcodeTemplateHandler");
        // The cast requires the handler to return a BarcodeTemplateExtensionResponse; any other
        // result type throws ClassCastException here.
        BarcodeTemplateExtensionResponse response = (BarcodeTemplateExtensionResponse) handler.invoke(extensionContext);
        LOGGER.debug("Response for execution of extension " + inExtClassName
                + " & method " + inExtMethodName
                + " was " + response);
        return response;
    }

    public static final String BEAN_ID = "barcodeTemplateHelper";
    private static final Logger LOGGER = Logger.getLogger(BarcodeTemplateHelper.class);
}
