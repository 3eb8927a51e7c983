/*
 * Declares move time lookups for a work instruction: a validity check, the time itself (optionally
 * against a supplied current time), a validation step and a pushrate relative offset. A default
 * method decides from the move kind and POW whether pushrate timing applies.
 */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides move time analysis
 * 
 */
public interface IWiMoveTimeProvider extends IWiMoveTimeSourceProvider {
	String BEAN_ID = "wiMoveTimeProvider";
	
	boolean hasValidMoveTime(@NotNull WorkInstruction inWi);

	@Nullable
	Date getWiMoveTime(@NotNull WorkInstruction inWi);

    @Nullable
    Date getWiMoveTime(@NotNull WorkInstruction inWi, @NotNull final Date inNowinPowaTimeZone);
	
	/**
	 * Get if exists, relative time offset in millis of work instruction by using pushrate offset
	 */
	long getPushrateTimeRelativeOffset (@NotNull WorkInstruction inWi);

    @Nullable
    Date getValidatedWiMoveTime(@NotNull WorkInstruction inWi, @Nullable final Date inWiMoveTime);

	/**
	 * The global pushrate source is checked first. Vessel load and discharge moves then qualify
	 * outright. Yard moves qualify only through their POW's strategy. Any other move kind returns
	 * false.
	 */
	default boolean usesPushRateTime(@NotNull WorkInstruction inWi){
		boolean isSetToGlobalPushRate = isMoveTimeSourceSetToGlobalPushrateTime();

		if(!isSetToGlobalPushRate){
			return  false;
		}

		boolean isVesselMove = WiMoveKindEnum.VeslLoad.equals(inWi.getWiMoveKind()) || WiMoveKindEnum.VeslDisch
				.equals(inWi.getWiMoveKind());
		if(isVesselMove){
			return true;
		}

		boolean isYardMove = WiMoveKindEnum.YardMove.equals(inWi.getWiMoveKind());
		// The shift POW may be absent, so a yard move with no POW falls through to false.
		PointOfWork pow = inWi.getWiWqShiftPow();
		if(isYardMove && pow != null){
			return pow.isPushRateStrategyTypeSetToInterOrIntra();
		}
		return false;
	}
}
