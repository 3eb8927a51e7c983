/*
 * Plans a vessel discharge through the vessel work-instruction script, reusing WiApiHandler's
 * status handling and the discharge context's fields.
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
public class VesselWiDischargeApiHandler extends WiApiHandler<WiDischargeApiExtensionContext> implements IVesselWiDischargeApiHandler {
    @Override
    protected WorkInstruction callExtension(WiDischargeApiExtensionContext inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        // The yard position goes in the second argument; a null result from the script makes
        // WiApiHandler mark the response FAILED.
        return inInterceptor.createVesselDischPlan(inContext.getRailcarId(), inContext.getYardPos(), inContext.getDoorDirection(), inContext.getCtrId(), inContext.getWqName());
    }

    @Nullable
    @Override
    protected IExtension getCodeExtension(WiDischargeApiExtensionContext inContext, WiApiExtensionResponse inResponse) {
        // Overrides the base lookup so vessel plans use the vessel script name instead of the rail
        // one.
        return findExtensionByName(inContext, VESSEL_WORKINSTRUCTION_GROOVY, inResponse);
    }
}
