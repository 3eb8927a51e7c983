/*
 * Handler contract: invoke turns an ArgoExtensionContext into an ArgoExtensionResponse, plus one
 * boolean getter without arguments.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface ITbdUnitValidationMergeHandler {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);

    boolean isCarryUnderwayStageAllowedToLoad();
}
