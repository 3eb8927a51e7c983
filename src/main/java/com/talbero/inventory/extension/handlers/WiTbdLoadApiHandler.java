/*
 * Plans a rail load for an item named by a key, calling the rail script's createRailLoadPlanForTbd
 * method.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

/**
 * @see com.talbero.inventory.external.inventory.EWiApi
 *
 */
public class WiTbdLoadApiHandler extends WiApiHandler<WiTbdLoadApiExtensionContext> implements IWiTbdLoadApiHandler {
    @Override
    protected WorkInstruction callExtension(WiTbdLoadApiExtensionContext inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        // The key goes in the fourth slot, where the other load handlers pass a container id; a
        // null result marks the response FAILED.
        return inInterceptor.createRailLoadPlanForTbd(inContext.getRailcarId(), inContext.getPosOnCar(), inContext.getDoorDirection(), inContext.getTbdGkey(), inContext.getWqName());
    }
}
