/*
 * Declares the builders for query predicates and ordering fields over work instruction move times.
 * Each predicate comes in several forms: unscoped, scoped to a work queue, scoped to a point of
 * work, or keyed on whether the POW is known. Horizons are given in milliseconds.
 */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.moves.WorkQueue;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the predicates/ordering expressions needed to work with work instruction move times
 */
public interface IWiMoveTimePredicateProvider extends IWiMoveTimeSourceProvider {
	String BEAN_ID = "wiMoveTimePredicateProvider";

	MetafieldId getWiMoveTimeFieldForOrdering();

	PredicateIntf getWiMoveTimeWithinHorizonPredicate(long horizonMs);
	
	PredicateIntf getWiMoveTimeBeforeHorizonPredicate(long inHorizonMs);

	PredicateIntf getWiMoveTimeInRangePredicate(long startHorizonMs, long endHorizonMs);

	PredicateIntf getWiMoveTimeWithinHorizonPredicate(@NotNull WorkQueue inWq, long horizonMs);

	PredicateIntf getWiMoveTimeInRangePredicate(@NotNull WorkQueue inWq, long startHorizonMs, long endHorizonMs);

	PredicateIntf getWiMoveTimeWithinHorizonPredicate(PointOfWork inPow, long horizonMs);

	PredicateIntf getWiMoveTimeInRangePredicate(PointOfWork inPow, long startHorizonMs, long endHorizonMs);
	
	PredicateIntf getWiMoveTimeInRangePredicate(boolean inIsPowKnown, long startHorizonMs, long endHorizonMs);

	/**
	 * Returns true only when the move time source is global pushrate time and the POW is a vessel
	 * POW or uses the inter- or intra-block push rate strategy. A yard POW with any other strategy
	 * gets false even under global pushrate.
	 */
	default boolean shouldUsePushrateOffset(@NotNull PointOfWork inPow){
		boolean usePushRateTime = isMoveTimeSourceSetToGlobalPushrateTime();
		if (!usePushRateTime) {
			return false;
		}
		return inPow.isVesselPow() || inPow.isPushRateStrategyTypeSetToInterOrIntra();
	}

}
