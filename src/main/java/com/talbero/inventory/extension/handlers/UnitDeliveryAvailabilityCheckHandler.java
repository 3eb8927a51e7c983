package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.EUnitDeliveryAvailabilityCheck;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a groovy which hooks into {@code EUnitDeliveryAvailabilityCheck} interface.
 *
 * @see EUnitDeliveryAvailabilityCheck
 */
public class UnitDeliveryAvailabilityCheckHandler extends AbstractExtensionHandler<ArgoExtensionContext, EUnitDeliveryAvailabilityCheck, ArgoExtensionResponse> implements IUnitDeliveryAvailabilityCheckHandler {

    /**
     * The safeInvoke calls the groovy, which interfaces with {@code EUnitDeliveryAvailabilityCheck},
     * to validate the unit facility visit given by the "UFV_GKEY" parameter.
     *
     * @param inContext      The context that passed in executed in the inInterceptor
     * @param inInterceptor  The Interceptor that is used to execute the logic,
     *                       the {@code inContext} takes this as parameter.
     * @param inResponse     The response object.
     */
    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EUnitDeliveryAvailabilityCheck inInterceptor, ArgoExtensionResponse inResponse) {

        // Callers must put the unit facility visit key under "UFV_GKEY". A value that is not
        // Serializable fails here with a ClassCastException.
        final Map parameters = inContext.getParameters();
        Serializable ufvGkey = (Serializable) parameters.get("UFV_GKEY");
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

        // Nothing is written to the response on this path. Any outcome of the check comes from the
        // hook itself.
        inInterceptor.validateUnitAvailability(ufv);
    }

    /**
     * Looks up the groovy named by the context's class name.
     *
     * @param inContext     The context that is passed in executed in the inInterceptor
     * @param inResponse    The response object.
     * @return the extension found for the context's class name
     */
    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
        // The script name comes from the caller's context rather than a constant. So one handler
        // serves every script implementing this interface.
        final String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    /**
     * Creates a new ExtensionResponse
     *
     * @return ArgoExtensionResponse
     */
    @Override
    @NotNull
    protected ArgoExtensionResponse createExtensionResponse() {
        return new ArgoExtensionResponse();
    }
}
