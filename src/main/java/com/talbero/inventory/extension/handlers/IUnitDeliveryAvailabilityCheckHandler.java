/*
 * One-method handler contract that turns an ArgoExtensionContext into an ArgoExtensionResponse
 * through invoke.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface IUnitDeliveryAvailabilityCheckHandler {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
