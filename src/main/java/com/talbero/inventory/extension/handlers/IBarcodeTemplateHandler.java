/*
 * Handler contract with one call: an ArgoExtensionContext in, a BarcodeTemplateExtensionResponse
 * out.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;

public interface IBarcodeTemplateHandler {

    BarcodeTemplateExtensionResponse invoke(ArgoExtensionContext inContext);
}
