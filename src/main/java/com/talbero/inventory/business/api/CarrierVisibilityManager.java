/*
 * Declares operations on carrier visits and on the work instructions and unit facility visits tied
 * to them. These cover shifting or adding visits under a shift order, and propagating work
 * instruction creates, updates and deletes. They also cover load and discharge moves, visibility
 * contexts and failed visits, plus removing a visit from a complex rotation. Shift and add return
 * a String and may throw BizViolation; the other methods return nothing or a flag.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.CarrierVisibilityContext;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CarrierVisibilityManager {

	public static final String BEAN_ID = "carrierVisibilityManager";

	Boolean isPlanInDownstream(WorkInstruction inWi);

	void recreateCompletedWi(@NotNull WorkInstruction parentWi);

	void deleteDownstreamUfv(@NotNull WorkInstruction completedWi);

	/**
	 * The original and proposed visits must not be null. The start and end dates may be null.
	 */
	String shift(@NotNull CarrierVisit inOriginalCv, @NotNull ShiftOrderEnum inShiftOrderEnum, @NotNull CarrierVisit inProposedCv, @Nullable final Date inStartDateTime, @Nullable final Date inEndDateTime) throws BizViolation;

	String add(final CarrierVisit inOriginalCv, @NotNull ShiftOrderEnum inShiftOrderEnum, final CarrierVisit inProposedCv) throws BizViolation;

	void propagateWiCreate(@NotNull WorkInstruction inOriginalWorkInstruction);

	void propagateWiUpdate(@NotNull WorkInstruction inWorkInstruction);

	/**
	 * Takes a bus event rather than a work instruction, unlike the create and update propagation
	 * above.
	 */
	void propagateWiDelete(final IBusEvent evt);

	void propagateUnitLoadDischarge(final @NotNull UnitFacilityVisit inUfvNew, final CarrierVisit inNewCarrierVisit);

	void removeCvFromComplexRotation(CarrierVisit departingCv);

	boolean shouldRecreateWiOnCompleteOfShob(WorkInstruction inWorkInstruction);

	void propagateVisibility(CarrierVisibilityContext visibilityContextMap);

	void propagateVisibilityOnWiDelete(CarrierVisibilityContext context);

	void propagateFailedUfvs(final Serializable[] inFailedUfvs);
}
