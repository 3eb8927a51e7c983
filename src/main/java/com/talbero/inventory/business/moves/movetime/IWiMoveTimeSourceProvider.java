package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.ContextHelper;
import com.talbero.inventory.InventoryConfig;

/**
 * Where work instruction move times come from: the MOVE_TIME_SOURCE setting for the thread's user.
 */
public interface IWiMoveTimeSourceProvider {

	default boolean isMoveTimeSourceSetToGlobalPushrateTime() {
		return InventoryConfig.MOVE_TIME_SOURCE.isSetTo("GLOBAL_PUSH_RATE_TIME", ContextHelper.getThreadUserContext());
	}
}
