/*
 * Dispatches TBD unit validations to an ETbdUnitValidationMerge extension by the TRIGGER
 * parameter. Vessel and rail load triggers pass the VALIDATOR entry plus the whole parameter map.
 * A carry-underway trigger stores the extension's answer in a field, which
 * isCarryUnderwayStageAllowedToLoad then reads, so it reflects the last carry-underway call made
 * on this handler instance.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.units.TbdUnitLoadValidator;
import com.talbero.inventory.external.inventory.ETbdUnitValidationMerge;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Handles TbdUnitValidationMerge handlers
 */
public class TbdUnitValidationMergeInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, ETbdUnitValidationMerge, ArgoExtensionResponse> implements ITbdUnitValidationMergeHandler{
    public static final Logger LOGGER = Logger.getLogger(TbdUnitValidationMergeInterceptionHandler.class);
    /**
     * Starts true and is changed only by the TBD_CARRY_UNDERWAY_VSL_LOAD branch, so before that
     * trigger runs, load at the carry-underway stage is reported as allowed; the value persists
     * across calls on the same instance.
     */
    private boolean _isCarryUnderwayStageAllowedToLoad = true;

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, ETbdUnitValidationMerge inInterceptor, ArgoExtensionResponse inResponse) {
        Map map = inContext.getParameters();
        final String trigger = (String) map.get("TRIGGER");
        if ("VESSEL_LOAD".equals(trigger)) {
            // A VALIDATOR entry of another type throws ClassCastException, and a missing one is
            // passed as null.
            TbdUnitLoadValidator validator = (TbdUnitLoadValidator) map.get("VALIDATOR");
            inInterceptor.performVesselLoadValidations(validator, map);
        } else if ("RAIL_LOAD".equals(trigger)) {
            TbdUnitLoadValidator validator = (TbdUnitLoadValidator) map.get("VALIDATOR");
            inInterceptor.performRailLoadValidations(validator, map);
        } else if("TBD_CARRY_UNDERWAY_VSL_LOAD".equals(trigger)){
            _isCarryUnderwayStageAllowedToLoad = inInterceptor.performValidationToVesselLoadAtCarryUnderwayStage();
        }
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    @Override
    public boolean isCarryUnderwayStageAllowedToLoad() {
        return _isCarryUnderwayStageAllowedToLoad;
    }
}
