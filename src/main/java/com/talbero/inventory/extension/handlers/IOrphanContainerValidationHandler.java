/*
 * One-method handler contract: invoke receives an ArgoExtensionContext and gives back an
 * ArgoExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface IOrphanContainerValidationHandler {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
