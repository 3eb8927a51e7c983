/*
 * Plans a rail load by passing the load context's fields to the rail work-instruction script found
 * by the base class.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

/**
 * @see com.talbero.inventory.external.inventory.EWiApi
 *
 */
public class WiLoadApiHandler extends WiApiHandler<WiLoadApiExtensionContext> implements IWiLoadApiHandler {
    @Override
    protected WorkInstruction callExtension(WiLoadApiExtensionContext inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        // Argument order matches the context constructor: railcar, position on car, door
        // direction, container, work queue.
        return inInterceptor.createRailLoadPlan(inContext.getRailcarId(), inContext.getPosOnCar(), inContext.getDoorDirection(), inContext.getCtrId(), inContext.getWqName());
    }
}
