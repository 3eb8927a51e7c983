/*
 * Handler contract: invoke turns an ArgoExtensionContext into an ArgoExtensionResponse, and three
 * boolean getters without arguments answer the unplanned, mismatched-plan and occupied-slot load
 * cases.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

public interface ICustomUnplannedLoadValidator {

    ArgoExtensionResponse invoke(ArgoExtensionContext inContext);

    boolean isHCAllowedToUnplannedLoad();

    boolean isHCAllowedToLoadOnMismatchPlans();

    boolean isHCAllowedToLoadToOccupiedSlots();
}
