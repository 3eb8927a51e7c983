/*
 * Builds query predicates that select work instructions by move time, using either the estimated
 * move time (EMT) date field or the push-rate time offset taken relative to a point of work's base
 * push-rate offset. Variants without a POW argument branch on
 * isMoveTimeSourceSetToGlobalPushrateTime(). When it is true, they combine separate rules per move
 * kind. The POW, work-queue and boolean variants instead pick one source for the whole query.
 * Offsets are seconds from now, and EMT bounds become absolute dates when the predicate is built,
 * so a predicate reflects the moment it was made.
 */
package com.talbero.inventory.business.moves.movetime;

import com.google.common.collect.ImmutableSet;
import com.talbero.argo.business.atoms.PowPushRateStrategyTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.CalculatedMetafieldId;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A form of utility factory for predicates related to WI move time.
 *
 */
public class WiMoveTimePredicateProvider implements IWiMoveTimePredicateProvider {

	/**
	 * The ordering field follows the same global switch as the range predicates, so sorting and
	 * filtering use the same move-time source.
	 */
	@Override
	public MetafieldId getWiMoveTimeFieldForOrdering() {
		if (isMoveTimeSourceSetToGlobalPushrateTime()) {
			return MovesField.WI_PUSHRATE_TIME_OFFSET;
		}
		return MovesField.WI_ESTIMATED_MOVE_TIME;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeWithinHorizonPredicate(long inHorizonSecs) {
		// This is a range from 0 to the horizon, so WIs whose move time is already past are
		// excluded. The before-horizon variant has no lower bound and keeps them.
		return getWiMoveTimeInRangePredicate(0L, inHorizonSecs);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeBeforeHorizonPredicate(long inHorizonSecs) {
		// Passing the horizon flag makes the start offset of 0 unused, so only an upper bound is
		// applied.
		return getWiMoveTimeInRangePredicate(0L, inHorizonSecs, true);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeInRangePredicate(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
		return getWiMoveTimeInRangePredicate(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs, false);
	}

	/**
	 * When inHorizonOnly is true, inStartOffsetFromNowSecs is ignored by both the EMT and
	 * push-rate branches.
	 */
	private PredicateIntf getWiMoveTimeInRangePredicate(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs, boolean inHorizonOnly) {
		// The EMT predicate is built first because the global push-rate branch (for yard and other
		// moves) and the plain EMT return both use it.
		PredicateIntf emtPredicate = inHorizonOnly ? getEmtWithinHorizonPredicate(inEndOffsetFromNowSecs)
			: getEmtInRangePredicate(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);

		if (isMoveTimeSourceSetToGlobalPushrateTime()) {
			PredicateIntf pushRateOffsetPredicate = inHorizonOnly ? getHqlPushRateOffsetHorizon(inEndOffsetFromNowSecs)
				: getHqlPushRateOffset(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);

			// Find all instructions that satisfy:
			// 1.) Is a Vessel L/D with a POW base pushrate offset and PUSHRATE_TIME_OFFSET satisfies the offset predicate
			// 2.) Is a Yard Move and either using pushrate time and PUSHRATE_TIME_OFFSET satisfies the offset predicate,
			//     or using no pushrate strategy and EMT satisfies the EMT predicate
			// 3.) Else if not a Vessel L/D or Yard Move and EMT satisfies the EMT predicate
			PredicateIntf loadDischarge = getVesselLoadDischargePredicate(pushRateOffsetPredicate);
			PredicateIntf yardMove = getYardMovePredicate(emtPredicate, pushRateOffsetPredicate);
			PredicateIntf otherMoveKinds = getNonVesselYardMoveKindPredicate(emtPredicate);

			// Move kinds fall into three disjoint groups (vessel load/discharge, yard move, all
			// others), so each WI is judged by exactly one branch. A vessel load or discharge
			// whose POW has no base push-rate offset matches none of them.
			return PredicateFactoryBase.disjunction().add(loadDischarge).add(yardMove).add(otherMoveKinds);
		}

		return emtPredicate;
	}

	/**
	 * The NOT IN on move kind keeps vessel and yard WIs out of this branch, so only the remaining
	 * kinds are judged here, and only by EMT.
	 */
	private static PredicateIntf getNonVesselYardMoveKindPredicate(PredicateIntf inEmtPredicate) {
		Set<WiMoveKindEnum> wiMoveKindEnums = ImmutableSet.of(
			WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);

		return PredicateFactoryBase.conjunction()
			.add(PredicateFactoryBase.not(PredicateFactory.in(MovesField.WI_MOVE_KIND, wiMoveKindEnums)))
			.add(inEmtPredicate);
	}

	private static PredicateIntf getVesselLoadDischargePredicate(PredicateIntf inPushRateOffsetPredicate) {
		Set<WiMoveKindEnum> wiMoveKindEnums = ImmutableSet.of(WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad);

		// The base offset must be non-null because the offset predicate subtracts it from the WI's
		// push-rate offset.
		return PredicateFactoryBase.conjunction()
			.add(PredicateFactory.isNotNull(MovesCompoundField.WI_WQ_SHIFT_POW_BASE_PUSH_RATE_OFFSET))
			.add(PredicateFactory.in(MovesField.WI_MOVE_KIND, wiMoveKindEnums))
			.add(inPushRateOffsetPredicate);
	}

	/**
	 * Yard moves with an INTERBLOCK or INTRABLOCK strategy are judged by push-rate offset, and
	 * those with no strategy are judged by EMT. A yard move with any other strategy value matches
	 * neither sub-branch.
	 */
	private static PredicateIntf getYardMovePredicate(PredicateIntf inEmtPredicate,
													  PredicateIntf inPushRateOffsetPredicate) {
		Set<PowPushRateStrategyTypeEnum> yardPushRateStrategy = ImmutableSet.of(
			PowPushRateStrategyTypeEnum.INTERBLOCK, PowPushRateStrategyTypeEnum.INTRABLOCK);

		Junction yardMoveUsingPushRateTime = PredicateFactoryBase.conjunction()
			.add(PredicateFactory.in(MovesCompoundField.WI_WQ_SHIFT_POW_PUSH_RATE_STRATEGY, yardPushRateStrategy))
			.add(inPushRateOffsetPredicate);

		Junction yardMoveUsingEmt = PredicateFactoryBase.conjunction()
			.add(PredicateFactory.isNull(MovesCompoundField.WI_WQ_SHIFT_POW_PUSH_RATE_STRATEGY))
			.add(inEmtPredicate);

		Junction yardMoveEmtOrPushRate = PredicateFactoryBase.disjunction()
			.add(yardMoveUsingPushRateTime).add(yardMoveUsingEmt);

		return PredicateFactoryBase.conjunction()
			.add(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.YardMove))
			.add(yardMoveEmtOrPushRate);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeWithinHorizonPredicate(@NotNull WorkQueue inWq, long inHorizonSecs) {
		// The POW is resolved through the queue's work shift. If that gives null, the delegate
		// falls back to EMT.
		return getWiMoveTimeWithinHorizonPredicate(inWq.getWqPowViaWorkShift(), inHorizonSecs);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeInRangePredicate(@NotNull WorkQueue inWq,
													   long inStartOffsetFromNowSecs,
													   long inEndOffsetFromNowSecs) {
		return getWiMoveTimeInRangePredicate(inWq.getWqPowViaWorkShift(), inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeWithinHorizonPredicate(PointOfWork inPow, long inHorizonSecs) {
		// A null POW, or one for which shouldUsePushrateOffset is false, uses EMT instead.
		if (inPow != null && shouldUsePushrateOffset(inPow)) {
			// There is no lower bound here, so overdue pushrate WIs match, like
			// getEmtWithinHorizonPredicate.
			return getHqlPushRateOffsetHorizon(inHorizonSecs);
		}

		return getEmtWithinHorizonPredicate(inHorizonSecs);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeInRangePredicate(PointOfWork inPow,
													   long inStartOffsetFromNowSecs,
													   long inEndOffsetFromNowSecs) {
		if (inPow != null && shouldUsePushrateOffset(inPow)) {
			return getHqlPushRateOffset(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
		}

		return getEmtInRangePredicate(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public PredicateIntf getWiMoveTimeInRangePredicate(boolean inUsingPushRate,
													   long inStartOffsetFromNowSecs,
													   long inEndOffsetFromNowSecs) {
		// The caller chooses the source, so neither the global setting nor any POW is consulted.
		return inUsingPushRate
			? getHqlPushRateOffset(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs)
			: getEmtInRangePredicate(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
	}

	/**
	 * Both offsets are turned into dates at call time. For example, 0 and 600 give a window from
	 * now to 600 seconds from now.
	 */
	private static PredicateIntf getEmtInRangePredicate(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
		Date startTime = DateUtil.getDateSecondsFromNow(inStartOffsetFromNowSecs);
		Date endTime = DateUtil.getDateSecondsFromNow(inEndOffsetFromNowSecs);
		return PredicateFactory.between(MovesField.WI_ESTIMATED_MOVE_TIME, startTime, endTime);
	}

	/**
	 * A value of -1 is excluded because it marks a WI with no push-rate time, the same sentinel
	 * WiMoveTimeProvider uses. The compared value is the WI offset minus the POW base offset. For
	 * example, an offset of 900 with a base of 500 gives 400, which lies inside a range of 0 to
	 * 600.
	 */
	private static PredicateIntf getHqlPushRateOffset(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
		return PredicateFactoryBase.conjunction()
			.add(PredicateFactory.ne(MovesField.WI_PUSHRATE_TIME_OFFSET, -1))
			.add(PredicateFactory.ge(CalculatedMetafieldId.subtract(MovesField.WI_PUSHRATE_TIME_OFFSET, MovesCompoundField.WI_WQ_SHIFT_POW_BASE_PUSH_RATE_OFFSET), inStartOffsetFromNowSecs))
			.add(PredicateFactory.le(CalculatedMetafieldId.subtract(MovesField.WI_PUSHRATE_TIME_OFFSET, MovesCompoundField.WI_WQ_SHIFT_POW_BASE_PUSH_RATE_OFFSET), inEndOffsetFromNowSecs));
	}

	/**
	 * This works like the range form but has no lower bound, so negative relative offsets, which
	 * are overdue, also match.
	 */
	private static PredicateIntf getHqlPushRateOffsetHorizon(long inEndOffsetFromNowSecs) {
		return PredicateFactoryBase.conjunction()
			.add(PredicateFactory.ne(MovesField.WI_PUSHRATE_TIME_OFFSET, -1))
			.add(PredicateFactory.le(CalculatedMetafieldId.subtract(MovesField.WI_PUSHRATE_TIME_OFFSET, MovesCompoundField.WI_WQ_SHIFT_POW_BASE_PUSH_RATE_OFFSET), inEndOffsetFromNowSecs));
	}

	/**
	 * Only an upper bound is applied, so WIs whose EMT is already in the past still match.
	 */
	private static PredicateIntf getEmtWithinHorizonPredicate(long inHorizonSecs) {
		Date endTime = DateUtil.getDateSecondsFromNow(inHorizonSecs);
		return PredicateFactory.le(MovesField.WI_ESTIMATED_MOVE_TIME, endTime);
	}
}
