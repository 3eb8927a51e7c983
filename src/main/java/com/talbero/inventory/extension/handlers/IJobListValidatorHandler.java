/*
 * Single-call handler contract: invoke takes an ArgoExtensionContext and returns an
 * ArgoExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface IJobListValidatorHandler {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);
}
