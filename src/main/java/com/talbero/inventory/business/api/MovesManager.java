package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Bean id lookup key below. In createWorkInstruction, go by the declared types: the first argument
 * is a Unit and the destination is a Yard. updateWiFetchState takes the work instruction gkey, not
 * the entity.
 */
public interface MovesManager {

	public static final String BEAN_ID = "movesManager";

	/**
	 * Create a work instruction for the given unit based on user input
	 *
	 * @param unitFacilityVisit       : The requested unit
	 * @param destPosition: Destination for the move
	 * @param pickupTime              : tentative pickup time of the unit. Null is handled
	 * @param queue                   : Null should default to STS
	 */
	public WorkInstruction createWorkInstruction(Unit unitFacilityVisit, Yard destPosition, Double pickupTime, WorkQueue queue, int targetHandler);

	/**
	 * Update the ecWcState for the given WI to the given state.
	 */
	public abstract void updateWiFetchState(@NotNull Long wiGkey, @NotNull WiEcStateEnum wiEcStatusState) throws BizViolation;
}
