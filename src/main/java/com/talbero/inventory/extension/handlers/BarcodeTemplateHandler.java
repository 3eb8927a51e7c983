/*
 * Runs a barcode template extension and copies its template into a
 * BarcodeTemplateExtensionResponse. The extension is found by the class name in the context, and
 * safeInvoke then calls the interceptor's getTemplate and marks the response OK or FAILED.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.IBarcodeTemplateInterceptor;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BarcodeTemplateHandler
        extends AbstractExtensionHandler<ArgoExtensionContext, IBarcodeTemplateInterceptor, BarcodeTemplateExtensionResponse>
        implements IBarcodeTemplateHandler {

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, IBarcodeTemplateInterceptor inInterceptor, BarcodeTemplateExtensionResponse inResponse) {
        String methodName = inContext.getMethodName();
        String className = inContext.getClassName();
        // Only a method name of getTemplate, in any letter case, is handled, and any other name
        // leaves the response untouched by this method.
        if (methodName.equalsIgnoreCase("getTemplate")) {
            LOGGER.debug("calling barcode template method");
            String template = inInterceptor.getTemplate();
            // A null or empty template is reported as FAILED and the response template stays
            // unset, so callers see no blank template marked OK.
            if (template!=null && !template.isEmpty()) {
                inResponse.setTemplate(template);
                inResponse.setStatus(ExtensionResponseStatus.OK);
            } else {
                LOGGER.debug("ZPL template is empty");
                inResponse.setStatus(ExtensionResponseStatus.FAILED);
            }
        }
    }

    @NotNull
    @Override
    protected BarcodeTemplateExtensionResponse createExtensionResponse() {
        return new BarcodeTemplateExtensionResponse();
    }

    @Nullable
    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, BarcodeTemplateExtensionResponse inResponse) {
        // The context's class name is used as the extension name for the lookup.
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    private final static Logger LOGGER = Logger.getLogger(BarcodeTemplateHandler.class);
}
