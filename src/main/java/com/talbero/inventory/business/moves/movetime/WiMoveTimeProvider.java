/*
 * Works out a single move time for a work instruction. It comes either from the stored estimated
 * move time, or from the push-rate time offset made relative to the point of work's base offset
 * and added to a reference time. getPushrateTimeRelativeOffset does most of the validation and
 * returns -1 whenever the offset cannot be used. hasValidMoveTime, getWiMoveTime and
 * getValidatedWiMoveTime build on it and on usesPushRateTime to choose the source.
 * getValidatedWiMoveTime can also fall back to the EMT time horizon for yard work.
 */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Centralizing location for common operations related to WI move time.
 */
public class WiMoveTimeProvider  implements IWiMoveTimeProvider {

	@Override
	public boolean hasValidMoveTime(@NotNull WorkInstruction inWi) {
		// For push-rate WIs this checks only the raw offset. getWiMoveTime can still return null
		// if the relative offset is rejected later.
		if (usesPushRateTime(inWi)) {
			return inWi.getWiPushrateTimeOffsetNotNull() != -1;
		}

		return inWi.getWiEstimatedMoveTime() != null;
	}

	@Override
	@Nullable
	public Date getWiMoveTime(@NotNull WorkInstruction inWi) {
		// The current time is the base that the relative offset is added to.
		return getWiMoveTime(inWi, ArgoUtils.timeNow());
	}

	@Override
	@Nullable
	public Date getWiMoveTime(@NotNull WorkInstruction inWi, @NotNull Date inTimeToAddOffsetTo) {
		if (!hasValidMoveTime(inWi)) {
			return null;
		}

		Date wiMoveTime = null;

		if (usesPushRateTime(inWi)) {
			long pushRateRelOffset = getPushrateTimeRelativeOffset(inWi);
			// The int cast cannot overflow because getPushrateTimeRelativeOffset returns -1 for
			// values outside the int range.
			wiMoveTime = pushRateRelOffset == -1 ? null : DateUtils.addSeconds(inTimeToAddOffsetTo, (int)pushRateRelOffset);
		} else {
			wiMoveTime = inWi.getWiEstimatedMoveTime();
		}

		return wiMoveTime;
	}

	@Override
	public long getPushrateTimeRelativeOffset(@NotNull WorkInstruction inWi) {

		Long pushrateOffset = inWi.getWiPushrateTimeOffset();
		// -1 means "no usable offset" in both the stored value and the result. WIs that are not in
		// an active move stage for their move kind get no push-rate time.
		if (pushrateOffset == null || pushrateOffset == -1 || !isProActiveForWi(inWi)) {
			return -1;
		}
		WorkQueue wq = inWi.getWiWorkQueue();
		if (wq == null){
			return  -1;
		}

		PointOfWork pow = wq.getWqPowViaWorkShift();
		if (pow == null) {
			return -1;
		}

		Long basePushrateOffset = pow.getPointofworkBasePushrateOffset();
		// A negative base offset is rejected the same way as a missing one.
		if (basePushrateOffset == null || basePushrateOffset < 0) {
			// invalid base push rate offset
			return -1;
		}

		if (PushrateTimeDbHelper.shouldUseInterleavingStrategy(pow) && basePushrateOffset == 0 && !isProActiveForWi(inWi)) {
			return -1;
		}

		long pushrateRelativeOffset = pushrateOffset - basePushrateOffset;
		// Both values are longs. This range check is needed because callers cast the result to int
		// for DateUtils.addSeconds.
		if (pushrateRelativeOffset > Integer.MAX_VALUE || pushrateRelativeOffset < Integer.MIN_VALUE) {
			LOGGER.error("PushrateRelativeOffset (" + pushrateRelativeOffset + ") is out of integer range of " +
							inWi.describeWi() +
							", wi pushrateOffset(" + pushrateOffset + ")" +
							", basePushrateOffset(" + basePushrateOffset + ")");
			return -1;
		}
		if (pushrateRelativeOffset >= 0) {
			// Non negative relative pushrate time
			return  pushrateRelativeOffset;
		}

		// Negative pushrate relative offset: only valid when it is a whole number of POW cycles
		if (pow.getPointofworkPushRate() != null) {
			long powPushrate = pow.getPointofworkPushRate();
			// This is the cycle time in seconds per move. A push rate of 30 per hour gives
			// round(3600/30) = 120. A zero rate gives 0, which leads to the error log below.
			long cycleTime = powPushrate == 0 ? 0 : Math.round (3600.0 /  powPushrate);
			// For example, -240 with a cycle of 120 leaves remainder 0, giving -2 cycles. An
			// offset of -250 leaves a remainder and is logged as invalid.
			if (cycleTime > 0 && pushrateRelativeOffset % cycleTime == 0) {
				long numCyclesToOffset = pushrateRelativeOffset / cycleTime;
				//For interleaving strategy, load moves multiply the number of cycles to offset by 11
				//All other moves and strategies multiply with 10
				int  adjustmentFactor;
				if (PushrateTimeDbHelper.shouldUseInterleavingStrategy(pow)) {
					adjustmentFactor = WiMoveKindEnum.VeslLoad.equals(inWi.getWiMoveKind()) ? 11 : 10;
				} else {
					adjustmentFactor = 10;
				}
					
				// With the numbers above, -2 cycles give -20, or -22 for a vessel load under the
				// interleaving strategy.
				return numCyclesToOffset * adjustmentFactor;
			}
		}

		String unitId = "-";
		UnitFacilityVisit ufv = inWi.getWiUfv();
		if (ufv != null) {
			unitId = ufv.getUfvUnit().getUnitId();
		}

		// This is reached for negative offsets that are not a whole number of cycles, or when the
		// POW push rate is null or gives a zero cycle time.
		LOGGER.error("PushrateRelativeOffset is invalid for " + unitId +
						". basePushrateOffset: " + basePushrateOffset +
						", pushrateOffset: " + pushrateOffset +
						", pushrateRelativeOffset: " + pushrateRelativeOffset);
		return -1;
	}

	// Whether the WI's move stage is one of the active move stages for its move kind
	protected boolean isProActiveForWi(@NotNull WorkInstruction inWi) {
		return getActiveMoveStages(inWi.getWiMoveKind()).contains(inWi.getWiMoveStage());
	}


	/**
	 * Move kinds other than yard, vessel load and vessel discharge get an empty set.
	 * isProActiveForWi is then false for them, so they never get a push-rate time.
	 */
	protected  Set<WiMoveStageEnum> getActiveMoveStages(WiMoveKindEnum inWiMoveKindEnum) {
		if (WiMoveKindEnum.YardMove.equals(inWiMoveKindEnum)) {
			return PushrateTimeDbHelper.YARD_ACTIVE_MOVE_STAGES;
		} else if (WiMoveKindEnum.VeslLoad.equals(inWiMoveKindEnum)) {
			return PushrateTimeDbHelper.ITV_LOAD_ACTIVE_MOVE_STAGES;
		} else if (WiMoveKindEnum.VeslDisch.equals(inWiMoveKindEnum)) {
			return PushrateTimeDbHelper.ITV_DISCHARGE_ACTIVE_MOVE_STAGES;
		}

		return Collections.emptySet();
	}


	@Override
	@Nullable
	public Date getValidatedWiMoveTime(@NotNull WorkInstruction inWi, @Nullable Date inAddOffsetToTime) {
		if (usesPushRateTime(inWi)) {
			// A null reference time means the current time.
			Date addOffsetTo = inAddOffsetToTime != null ? inAddOffsetToTime : ArgoUtils.timeNow();

			long pushrateTimeRelativeOffset = getPushrateTimeRelativeOffset(inWi);
			if (pushrateTimeRelativeOffset != -1L) {
				return DateUtils.addSeconds(addOffsetTo, (int)pushrateTimeRelativeOffset);
			}

			// Only active WIs are logged. For inactive ones, -1 comes from the first check in
			// getPushrateTimeRelativeOffset.
			if (isProActiveForWi(inWi) ) {
				LOGGER.debug("Returned pushrate time relative offset for " + inWi.describeWi() + " is not available.");
			}
			return null;
		} else {
			Date result = inWi.getValidatedEstimatedMoveTime();

			if (result != null) {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Returned EMT based on WI EMT value = " + result + " for: " + inWi.describeWi());
				}
				return result;
			}

			// Then check the EMT time horizon starting point, provided the WI EMT value is null.

			result = inWi.getValidatedEmtTimeHorizon();
			// The EMT horizon is only used for yard WIs whose WI EMT is null.
			if (result != null
				&& (inWi.getWiEstimatedMoveTime() != null ||
					(!inWi.isYardMove() && (inWi.getWiWorkQueue() == null || !WqTypeEnum.YARD.equals(inWi.getWiWorkQueue().getWqType ()))))){
				// This is reached when a horizon exists but the WI either has a raw EMT (its
				// validated EMT was null) or is neither a yard move nor on a YARD work queue. A
				// null horizon skips this branch and is returned as null below.
				return null;
			}

			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Returned EMT based on time horizon = " + result + " for: " + inWi.describeWi());
			}

			return result;
		}

	}

	private static final Logger LOGGER = Logger.getLogger(WiMoveTimeProvider.class);
}
