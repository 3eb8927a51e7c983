/*
 * Checks what a Groovy estimated-move-time (EMT) extension takes in and gives back. On input, a
 * POW list is rejected as soon as one POW's associated crane is of QC kind; a null or empty list
 * is accepted. On output, each work instruction needs an EMT unless it is bypassed or its queue is
 * inactive. When the queue is active, the EMT must fall within its first related shift or the next
 * shift, with a 5-minute tolerance. Both methods return false at the first failure.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WiEmtUpdaterValidator implements IWiEmtUpdaterValidator {

	public static final String BEAN_ID = "wiEmtUpdaterValidator";

	/**
	 * Input validation: a null or empty list passes. Otherwise each POW's crane is looked up, and
	 * a null crane or a non-QC kind passes.
	 */
	@Override
	public boolean validateInputPows(@NotNull  List<PointOfWork> inPows,
                                     @NotNull BizResponse inOutResponse,
                                     @NotNull IArgoControlManager inManager) {
		//this means that the groovy ext might not implement this method at all
		//in that case don't return error , just treat this as any other ext implementation
		if(inPows == null){
			LOGGER.warn("Extension returned no POWs, considering it as a legacy impl");
			return true;
		}
		if(inPows.isEmpty()){
			LOGGER.warn("Extension returned no POWs (empty list), considering similar to legacy impl");
			return true;
		}
		// The loop stops at the first QC crane, so at most one SEVERE message is appended per
		// call.
		for(PointOfWork pow : inPows){
			Che qc = inManager.findAssociatedCraneCheForPOW(pow);
			if(qc != null && CheKindEnum.QC.equals(qc.getCheKindEnum())){
				LOGGER.error("Extension returned at lease one vessel POWs, returning null");
				inOutResponse.appendMessage(MessageLevel.SEVERE,
						InventoryPropertyKeys.WI_EMT_GENERATOR_CANNOT_BE_RUN_FOR_VESSEL_POWS,
						null, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Output validation: an empty list returns true. The loop returns false on the first work
	 * instruction that fails, so later instructions are not checked.
	 */
	@Override
	public boolean validateOutputWis(@NotNull List<WorkInstruction> inWis) {

		for(WorkInstruction wi : inWis){

			Date emt  = wi.getWiEstimatedMoveTime();
			WorkQueue wiWq = wi.getWiWorkQueue();

			if (emt == null) { //work instruction was not bypassed and has an active work queue, it should have an EMT
				// && binds tighter than ||, so a null EMT is skipped when the WI is bypassed, or
				// when its queue exists and is inactive. A null EMT with no queue fails.
				if (wi.isBypassed() || wiWq != null && !wiWq.getActive()) {
					continue;
				}
				LOGGER.error("Failed null EMT validation for WI " + wi);
				return false;
			} else if (wiWq != null && wiWq.getActive()) {

				//validate that it is not in the future or the past
				WorkShift ws = wiWq.getWqFirstRelatedShift();
				if(ws == null){
					LOGGER.error("Failed WI WQ check - first work shift was null for WI " + wi);
					return false;
				}

				Date shiftStartTime = ws.getWorkshiftStartTime();
				if(shiftStartTime == null || ws.getWorkshiftDuration() == null ){
					LOGGER.error("Unable to determine shift length for work shift " + ws + " related to WQ "
							+ wiWq + " : either the start time or duration (or both) were null");
					return false;
				}

				// Example: a shift starts at 08:00. An EMT of 07:56 passes (4 minutes early),
				// while 07:55 fails (exactly 5 minutes counts as certainly before).
				if(isCertainlyBefore(emt, shiftStartTime)){ //does not matter when emt was updated, it should not be before shift start time
					LOGGER.error("EMT: " + emt +" is certainly before first shift start time: " + shiftStartTime
							+ " for WI " + wi + " and first shift " + ws + "");
					return false;
				}

				// Example: a shift starting at 08:00 with an 8-hour duration ends at 16:00. An EMT
				// of 16:10 is certainly after, but it still passes if the next shift runs from
				// 16:00 to 24:00. If there is no next shift, any late EMT passes.
				if(isCertainlyAfter(emt, getWorkShiftEndTime(ws))){

					WorkShift nextShift = ws.getWorkshiftNextShift();

					if(nextShift != null) {

						if (nextShift.getWorkshiftStartTime() == null || nextShift.getWorkshiftDuration() == null) {
							LOGGER.error("Unable to determine shift length for next work shift " + nextShift
									+ " : either the start time or duration (or both) were null");
							return false;
						}

						if (isCertainlyBefore(emt, nextShift.getWorkshiftStartTime())
								|| isCertainlyAfter(emt, getWorkShiftEndTime(nextShift))) {

							LOGGER.error("EMT: " + emt + " is certainly after first shift end time: " + getWorkShiftEndTime(ws)
									+ " for WI " + wi + " and first shift " + ws
									+ " and is certainly outside the time limits [" + nextShift.getWorkshiftStartTime() +
									"; " + getWorkShiftEndTime(nextShift) + "] of the next shift " + nextShift);
							return false;
						}
					}
				}

			} else {
				// Reached when the EMT is set but the queue is null or inactive.
				LOGGER.error("Failed active work queue validation for WI " + wi);
				return false;
			}
		}
		return true;
	}

	/**
	 * End time is the start time plus the duration, taken as milliseconds. Both must be non-null,
	 * and every caller checks that first.
	 */
	private Date getWorkShiftEndTime(WorkShift inWorkShift){
		return new Date(inWorkShift.getWorkshiftStartTime().getTime()
				+ inWorkShift.getWorkshiftDuration());
	}

	@Nullable
	private static Date returnIfNotADefaultDate(@Nullable Date inDate){
		return inDate != null && INVALID_XPS_BASELINE_DATE_PROXY.before(inDate) ? inDate : null;
	}

	// Dates not after this one are treated as unset XPS default dates
	private static final Date INVALID_XPS_BASELINE_DATE_PROXY = DateUtils.addDays(new Date(0), 2);

	// true when inDate1 is earlier than inDate2 by at least the tolerance threshold
	private static boolean isCertainlyBefore(Date inDate1, Date inDate2){
		// The tolerance is unboxed and negated, so this is true only when inDate1 is at least 5
		// minutes earlier than inDate2.
		return inDate1.getTime() - inDate2.getTime() <= -1L * SHIFT_TIME_DIFF_TOLERANCE_THRESHOLD_MILIS;
	}

	/**
	 * True only when inDate1 is at least 5 minutes later than inDate2.
	 */
	private static boolean isCertainlyAfter(Date inDate1, Date inDate2){
		return inDate1.getTime() - inDate2.getTime() >= SHIFT_TIME_DIFF_TOLERANCE_THRESHOLD_MILIS;
	}

	/**
	 * 300000 ms is 5 minutes. Gaps shorter than this are never treated as certainly before or
	 * after.
	 */
	private static final Long SHIFT_TIME_DIFF_TOLERANCE_THRESHOLD_MILIS = 300000L;

	private static final Logger LOGGER = Logger.getLogger(WiEmtUpdaterValidator.class);

}
