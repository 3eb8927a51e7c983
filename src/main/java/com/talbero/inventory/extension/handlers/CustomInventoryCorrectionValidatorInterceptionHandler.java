/*
 * Runs a custom inventory-correction validator extension and keeps its verdict in the handler for
 * later reading. safeInvoke reads TRIGGER, UFV_GKEY and LOC_POSITION from the context parameters,
 * loads the unit facility visit by key, and asks the interceptor whether the position is valid for
 * a railcar or for the yard. Callers then read the matching flag through isRailPositionValid or
 * isYardPositionValid.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.ECustomInventoryCorrectionValidator;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CustomInventoryCorrectionValidatorInterceptionHandler
        extends AbstractExtensionHandler<ArgoExtensionContext, ECustomInventoryCorrectionValidator, ArgoExtensionResponse>
        implements ICustomInventoryCorrectionValidatorHandler {

    /**
     * Both flags start false and keep their last value across invocations on the same instance,
     * and each is written only by its own trigger.
     */
    private boolean _isRailPositionValid;
    private boolean _isYardPositionValid;

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, ECustomInventoryCorrectionValidator inInterceptor, ArgoExtensionResponse inResponse) {
        Map<String, Object> params = inContext.getParameters();
        String trigger = (String) params.get("TRIGGER");
        Serializable ufvGkey = (Serializable) params.get("UFV_GKEY");
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        LocPosition locPos = (LocPosition) params.get("LOC_POSITION");

        // The trigger is compared with equals against constants, so a null or unknown trigger sets
        // neither flag, yet the status below is still OK.
        if ("VALIDATE_RAILCAR".equals(trigger)) {
            _isRailPositionValid = inInterceptor.isValidInventoryToRailcar(ufv, locPos);
        } else if ("VALIDATE_YARD".equals(trigger)) {
            _isYardPositionValid = inInterceptor.isValidInventoryToYard(ufv, locPos);
        }
        inResponse.setStatus(ExtensionResponseStatus.OK);
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // The context's class name is used as the extension name.
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    @NotNull
    @Override
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }

    @Override
    public boolean isRailPositionValid() {
        return _isRailPositionValid;
    }

    @Override
    public boolean isYardPositionValid() {
        return _isYardPositionValid;
    }

    public final static Logger LOGGER = Logger.getLogger(CustomInventoryCorrectionValidatorInterceptionHandler.class);
}
