/*
 * Handler contract with one method, invoke, mapping an ArgoExtensionContext to an
 * ArgoExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface IStorageCalculationExtensionHandler {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
