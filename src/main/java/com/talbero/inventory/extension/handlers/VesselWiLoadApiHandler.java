/*
 * Plans a vessel load through the vessel work-instruction script, passing the load context's
 * railcar, position, door direction, container and work queue.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

import org.jetbrains.annotations.Nullable;

/**
 * @see com.talbero.inventory.external.inventory.EWiApi
 *
 */
public class VesselWiLoadApiHandler extends WiApiHandler<WiLoadApiExtensionContext> implements IVesselWiLoadApiHandler {
    @Override
    protected WorkInstruction callExtension(WiLoadApiExtensionContext inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        // Returns the script's work instruction unchanged; WiApiHandler.safeInvoke sets FAILED
        // when it is null and OK otherwise.
        return inInterceptor.createVesselLoadPlan(inContext.getRailcarId(), inContext.getPosOnCar(), inContext.getDoorDirection(), inContext.getCtrId(), inContext.getWqName());
    }

    @Nullable
    @Override
    protected IExtension getCodeExtension(WiLoadApiExtensionContext inContext, WiApiExtensionResponse inResponse) {
        // Replaces the base class's rail script name with the vessel one.
        return findExtensionByName(inContext, VESSEL_WORKINSTRUCTION_GROOVY, inResponse);
    }
}
