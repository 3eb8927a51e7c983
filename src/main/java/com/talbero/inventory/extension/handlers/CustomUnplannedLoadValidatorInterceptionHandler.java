/*
 * Runs a custom validator extension that decides whether a unit may be loaded to unplanned slots,
 * onto mismatched plans or into occupied slots. safeInvoke takes the unit facility visit, position
 * and visit details from the context parameters and calls the interceptor check named by the
 * context's method name. It stores the answer in one of three flags that callers read afterwards
 * through the matching getter.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.ECustomUnplannedLoadValidator;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CustomUnplannedLoadValidatorInterceptionHandler
        extends AbstractExtensionHandler<ArgoExtensionContext, ECustomUnplannedLoadValidator, ArgoExtensionResponse>
        implements ICustomUnplannedLoadValidator {

    /**
     * Each flag starts false, is written only when its own check runs, and otherwise keeps the
     * value from an earlier invocation on this instance.
     */
    private boolean _isHCAllowedToUnplannedLoad;
    private boolean _isHCAllowedToLoadOnMismatchPlans;
    private boolean _isHCAllowedToLoadToOccupiedSlots;

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, ECustomUnplannedLoadValidator inInterceptor, ArgoExtensionResponse inResponse) {
        Map<String, Object> params = inContext.getParameters();
        // The visit arrives as an entity under UF_VISIT rather than as a key, so unlike the
        // inventory-correction handler there is no hydrate step.
        UnitFacilityVisit ufv = (UnitFacilityVisit) params.get("UF_VISIT");

        LocPosition locPos = (LocPosition) params.get("LOC_POSITION");

        VisitDetails vvd = (VisitDetails) params.get("VV_DETAILS");


        // Method names are matched ignoring case, and a name matching none of the three runs no
        // check but the status is still set to OK.
        if (inContext.getMethodName().equalsIgnoreCase("performValidationToLoadToUnplannedSlots")) {
            _isHCAllowedToUnplannedLoad = inInterceptor.performValidationToLoadToUnplannedSlots(ufv, locPos, vvd);
        } else if (inContext.getMethodName().equalsIgnoreCase("performValidationToLoadOnMismatchPlans")) {
            _isHCAllowedToLoadOnMismatchPlans = inInterceptor.performValidationToLoadOnMismatchPlans(ufv, locPos, vvd);
        } else if (inContext.getMethodName().equalsIgnoreCase("performValidationToLoadToOccupiedSlots")) {
            _isHCAllowedToLoadToOccupiedSlots = inInterceptor.performValidationToLoadToOccupiedSlots(ufv, locPos, vvd);
        }

        inResponse.setStatus(ExtensionResponseStatus.OK);
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // Looks the extension up by the class name carried in the context.
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    @Override
    public boolean isHCAllowedToUnplannedLoad() {
        return _isHCAllowedToUnplannedLoad;
    }

    @Override
    public boolean isHCAllowedToLoadOnMismatchPlans() {
        return _isHCAllowedToLoadOnMismatchPlans;
    }

    @Override
    public boolean isHCAllowedToLoadToOccupiedSlots() {
        return _isHCAllowedToLoadToOccupiedSlots;
    }

    public final static Logger LOGGER = Logger.getLogger(CustomUnplannedLoadValidatorInterceptionHandler.class);
}
