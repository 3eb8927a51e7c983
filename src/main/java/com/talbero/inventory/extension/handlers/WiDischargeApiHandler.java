/*
 * Plans a rail discharge by calling the rail work-instruction script, which it gets from the base
 * class's default lookup.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

/**
 * @see com.talbero.inventory.external.inventory.EWiApi
 *
 */
public class WiDischargeApiHandler extends WiApiHandler<WiDischargeApiExtensionContext> implements IWiDischargeApiHandler {
    @Override
    protected WorkInstruction callExtension(WiDischargeApiExtensionContext inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        // If the script returns no plan, WiApiHandler marks the response FAILED.
        return inInterceptor.createRailDischPlan(inContext.getRailcarId(), inContext.getYardPos(), inContext.getDoorDirection(), inContext.getCtrId(), inContext.getWqName());
    }
}
