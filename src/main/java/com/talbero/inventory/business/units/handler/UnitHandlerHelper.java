/*
 * Handles one hatch clerk event for a container at a quay crane, using the event data (work
 * instruction, unit visit, crane, location and slot) held by the instance. processContainer calls
 * handleShipEntry, which validates the vessel slot and the target ship, may pick a later work
 * instruction that goes to the vessel, stamps the put crane, sets shift lift times, moves the unit
 * and completes the instruction; processContainer then advances the carrying truck's job step and
 * the POW's QC status. completeCraneEntry separately finds the crane's current work shift, stores
 * it in _shift, re-points the crane to that shift's POW and stops clerk-started crane activities
 * that new work ends. Changes are persisted through HibernateApi save or flush, where an
 * IllegalStateException is logged and swallowed.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.api.IArgoControlUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.atoms.CaPositioningEnum;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CraneDelayType;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance serves one HatchClerkData event; the protected lookup methods (shift list, vessel
 * visit, POW, PRIME2 parameter, delay type) can be overridden by subclasses to replace the
 * persistence queries.
 */
public class UnitHandlerHelper {
	// ----------------------------------------------------------------
	// data members and constants
	// ----------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(UnitHandlerHelper.class);

	/**
	 * Source of every event value read here: work instruction, unit visit, TBD unit, crane,
	 * location type, location id, slot, bin, position and event type.
	 */
	private final HatchClerkData _hatchClerkData;
	private final Yard _yard;
	/**
	 * Captured once from the event at construction and may be null; then getPowByCraneId returns
	 * null, completeCraneEntry does nothing, and findMyCraneShift finds no POW.
	 */
	private final Che _hcCrane;
	/**
	 * Written by completeCraneEntry and read by findCraneActivityListByAndActivityStatus, so the
	 * activity lookup sees the shift found by the latest completeCraneEntry call, or null before
	 * it runs.
	 */
	private WorkShift _shift;

	/**
	 * Event location id that isLoadCntrForMyVessel accepts in place of the unit's intended
	 * outbound visit id.
	 */
	private static final String ANY_SHIP					= "ANYSHIP";

	/**
	 * Task codes read by updatePowQCStatus; LOAD, SHIFT, DISCH and ALTDISCH map to a move kind,
	 * and any other code leaves the POW's last move type as it was.
	 */
	private static final int NO_TASK      = 0;
	private static final int LOAD_TASK    = 1;
	private static final int DISCH_TASK   = 2;
	private static final int SHIFT_TASK   = 3;
	private static final int RESTOW_TASK  = 4;
	private static final int CREATE_TASK  = 5;
	private static final int FETCH_TASK   = 6;
	private static final int ALTDISCH_TASK = 7;

    /**
     * processContainer returns SUCCESS when handleShipEntry succeeds and ERROR otherwise.
     */
    static final int SUCCESS = 0;
    private static final int ERROR = -1;

	// ----------------------------------------------------------------
	/**
	 * Constructor
	 *
	 * @param inYard the Yard object
	 * @param inHatchClerkData the HatchClerkData object to process
	 */
	public UnitHandlerHelper(@NotNull Yard inYard, @NotNull HatchClerkData inHatchClerkData) {
		super();
		_yard = inYard;
		_hatchClerkData = inHatchClerkData;
		// A null crane is only logged; construction still succeeds and the crane-based methods
		// check _hcCrane before using it.
		_hcCrane = inHatchClerkData.getEventCrane();
		if (_hcCrane == null) {
			LOGGER.error("HatchClerkData eventCrane is NULL");
		}
	}

    /**
     * Don't pass in null inChe. Returns NO error notification at this time.
     * @param inChe the CHE to check
     * @return true if the CHE status counts as active
     */
    private static boolean isCheActive(@NotNull Che inChe) {
		 // WORKING, WANTTOQUIT, REHANDLE, MANUAL and ONLINEREPAIR count as active; any other
		 // status gives false.
		 CheStatusEnum cheStatus = inChe.getCheStatusEnum();
		 return (CheStatusEnum.WORKING.equals(cheStatus)
				|| CheStatusEnum.WANTTOQUIT.equals(cheStatus)
				|| CheStatusEnum.REHANDLE.equals(cheStatus)
				|| CheStatusEnum.MANUAL.equals(cheStatus)
				|| CheStatusEnum.ONLINEREPAIR.equals(cheStatus));
	}

	/**
	 * Update the vessel bay and last move type of the POW's QC status
	 *
	 * @param inWhichTask the task number
	 * @param inUfv the UnitFacilityVisit
	 * @param inPow the POW
	 */
	private static void updatePowQCStatus(int inWhichTask,
										  @NotNull UnitFacilityVisit inUfv,
										  @NotNull PointOfWork inPow) {
		WiMoveKindEnum wiMoveKind = null;
		// The QC vessel bay comes from the section of the first WI in the work queue of the unit's
		// next WI; a missing section writes an empty name, and a missing WI or queue leaves the
		// bay unchanged.
		WorkInstruction firstPlan = inUfv.getNextWorkInstruction();
		if (firstPlan != null) {
			WorkQueue wq = firstPlan.getWiWorkQueue();
			if (wq != null) {
				AbstractBin section = wq.getWqSectionFromFirstWi();
				String sectionName = section != null ? section.getAbnName() : "";
				inPow.setPointofworkQcVesselBay(sectionName);
			}
		}

		// Example: DISCH_TASK and ALTDISCH_TASK both give VeslDisch, LOAD_TASK gives VeslLoad, and
		// NO_TASK leaves wiMoveKind null so the last move type is not written.
		switch (inWhichTask) {
			case LOAD_TASK:
				wiMoveKind = WiMoveKindEnum.VeslLoad;
				break;
			case SHIFT_TASK:
				wiMoveKind = WiMoveKindEnum.ShiftOnBoard;
				break;

			case DISCH_TASK:
			case ALTDISCH_TASK:
				wiMoveKind = WiMoveKindEnum.VeslDisch;
				break;
			default:
				break;
		}

		if (wiMoveKind != null) {
			inPow.setPointofworkQcLastMoveTypeEnum(wiMoveKind);
		}

        // The POW is saved even when neither bay nor move type changed; only IllegalStateException
        // is caught, other exceptions reach the caller.
        try {
            HibernateApi.getInstance().save(inPow);
        } catch (IllegalStateException inE) {
            LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
        }
	}

    /** Don't pass in null inTruck. Returns NO error notification at this time.
     * @param inTruck nonnull
     * @param inMoveStages the move stages to match
     * @return the work instructions dispatched to the truck
     */
    protected List<WorkInstruction> getListOfDispatchedWIs(@NotNull Che inTruck,
															@NotNull List<WiMoveStageEnum> inMoveStages) {
		// The control-utils bean is looked up on every call, and its raw list is handed back typed
		// as WorkInstruction.
		IArgoControlUtils argoControlUtils = (IArgoControlUtils) Roastery.getBean("argoControlUtils");
        List objList =  argoControlUtils.getListOfWisDispatchedToItvOrChe(inTruck, inMoveStages);
        List<WorkInstruction> wiList = objList;
        return wiList;
    }

	 protected void performTruckJobStepTransition(@NotNull Che inDispatchedTruck, @NotNull WorkInstruction inWi) {
		 // Passing every move stage gives the truck processor all WIs dispatched to the truck,
		 // whatever stage they are in, alongside the event WI.
		 List<WorkInstruction> dispatchedJobs = getListOfDispatchedWIs(inDispatchedTruck, WiMoveStageEnum.getEnumList());
		 UnitHandlerTruckProcessor truckProcessor = new UnitHandlerTruckProcessor(inDispatchedTruck, inWi, dispatchedJobs);
		 truckProcessor.doTruckJobStepStateTransition();
        try {
            // The truck is saved after the processor changes its job step state.
            HibernateApi.getInstance().save(inDispatchedTruck);
        } catch (IllegalStateException inE) {
            LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
        }
	}

	// ---------------------------------------------------------------------
	/**
	 * Processes a single container in a hatch clerk queue
	 *
	 * @return an integer indicating status
	 */
	int processContainer() {
		// All ship-side validation and completion happen inside handleShipEntry; a false result
		// there skips the truck and POW updates and returns ERROR.
		int retVal = SUCCESS;
		boolean wasWIAlreadyParked = false;

		WorkInstruction wi = _hatchClerkData.getEventWorkInstruction();
		Che dispatchedTruck = null;

		if (handleShipEntry()) {
			 if (wi != null) {
				 // A WI in CARRY_COMPLETE, PUT_UNDERWAY, PUT_COMPLETE or COMPLETE counts as
				 // already parked, which blocks the truck job step transition below.
				 if (WiMoveStageEnum.CARRY_COMPLETE.equals(wi.getWiMoveStage()) ||
					 WiMoveStageEnum.PUT_UNDERWAY.equals(wi.getWiMoveStage()) ||
					 WiMoveStageEnum.PUT_COMPLETE.equals(wi.getWiMoveStage()) ||
					 WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
					 wasWIAlreadyParked = true;
				 }
				 // A carrying truck is taken only when the WI is dispatched to a chassis or Tt;
				 // otherwise dispatchedTruck stays null and no transition runs.
				 if (wi.isDispatchedToChassisOrTt()) {
					 dispatchedTruck = wi.getCarryingChe();
				 }
			 }

			 // The transition needs a truck in job step mode with an active status and a WI not
			 // yet parked; wi is non-null here because dispatchedTruck is only set from it.
			 if (dispatchedTruck != null && dispatchedTruck.getCheIsInJobStepMode() && isCheActive(dispatchedTruck)
					 && !wasWIAlreadyParked) {
				 // Before the transition a vessel load moves the truck to ATSHIPTODROPCNTR and a
				 // rail load to ATRAILTODROPCNTR unless already there; other move kinds keep the
				 // current step state.
				 if(WiMoveKindEnum.VeslLoad.equals(wi.getWiMoveKind()) && !CheJobStepStateEnum.ATSHIPTODROPCNTR.equals(dispatchedTruck.getCheJobStepStateEnum())) {
					 dispatchedTruck.setCheJobStepStateEnum(CheJobStepStateEnum.ATSHIPTODROPCNTR);
				 } else if(WiMoveKindEnum.RailLoad.equals(wi.getWiMoveKind()) && !CheJobStepStateEnum.ATRAILTODROPCNTR.equals(dispatchedTruck.getCheJobStepStateEnum())) {
					 dispatchedTruck.setCheJobStepStateEnum(CheJobStepStateEnum.ATRAILTODROPCNTR);
				 }
				 performTruckJobStepTransition(dispatchedTruck, wi);
			 }
			 PointOfWork wiPow = null;
             if (wi != null) {
				 wiPow = wi.getWiWqShiftPow();
             }

            // PRIME2 counts as enabled when its trimmed value is exactly "1"; for example " 1 "
            // enables it, while "0", "true" or a blank value do not.
            String usePrimeRouteV2 = getPrime2EcParameter();

			 // With PRIME2 enabled the QC status update runs for any move kind; without it, only a
			 // vessel load on a POW dispatching in OPTIMIZETRUCKS mode qualifies.
			 if ((!StringUtils.isBlank(usePrimeRouteV2) && "1".equals(usePrimeRouteV2.trim())) // PRIME2 enabled
					 // otherwise only for a vessel load on a POW that optimizes trucks
					 || ( wiPow != null && WiMoveKindEnum.VeslLoad.equals(wi.getWiMoveKind())
                     && PowDispatchModeEnum.OPTIMIZETRUCKS.equals(wiPow.getPointofworkDispatchModeEnum()))) {
				UnitFacilityVisit ufv = _hatchClerkData.getEventUfv();
				// LOAD_TASK is passed in both branches, so the POW's last move type becomes
				// VeslLoad; a missing unit visit or WI POW skips the update.
				if (ufv != null && wiPow != null) {
					updatePowQCStatus(LOAD_TASK, ufv, wiPow);
				}
			}
		} else {
			retVal = ERROR;
		}
		return retVal;
	}

	protected PointOfWork getPowByCraneId() {
		if (_hcCrane != null) {
			// Looks the POW up by the crane's id within the yard given at construction.
			return PointOfWork.findPointOfWorkByQCCheId(_hcCrane.getCheId(), _yard);
		} else {
			return null;
		}
	}

	/**
	 * Assign the crane to its shift's POW and update the shift's crane activities.
	 */
	void completeCraneEntry() {
		PointOfWork shiftPow;
		PointOfWork cranePow;

		// Stores the shift so updateCraneActivity can find its activities; a null shift leaves
		// shiftPow null and skips both the POW change and the activity update.
		_shift = findMyCraneShift();

		shiftPow = null;
		if (_shift != null) {
			shiftPow = _shift.getWorkshiftOwnerPow();
		}

		if (_hcCrane != null) {
			cranePow = getPowByCraneId();
			if (shiftPow != null) {
				// A null cranePow never equals shiftPow, so a crane without a POW is assigned the
				// shift's POW.
				if (!shiftPow.equals(cranePow)) {
					_hcCrane.setChePointOfWork(shiftPow);
				}

				// Stop the shift's started activities that new work ends
				updateCraneActivity();

			}
		}
	}


	protected List<CraneActivity> findCraneActivityListByAndActivityStatus(@NotNull CaPlanStatusEnum inCraneActivityStatus) {
		// _shift is passed as it is, including null when completeCraneEntry has not found a shift.
		return CraneActivity.findByWorkShiftAndActivityStatus(_shift, inCraneActivityStatus);
	}

	private void updateCraneActivity() {
		// Mark started fixed-start activities as stopped when their delay type is stopped by new work
		List<CraneActivity> craneActivityList = findCraneActivityListByAndActivityStatus(CaPlanStatusEnum.CLERK_STARTED);
		Date now = TimeUtils.getCurrentTime();

		// Only FIXED_START activities whose absolute start time has passed are checked; floating
		// activities and future ones stay started.
		for (CraneActivity activity : craneActivityList) {
			if (CaPositioningEnum.FIXED_START.equals(activity.getCraneactivityPositioningEnum()) &&
					now.after(activity.getCraneactivityAbsoluteStartTime())) {
				String currDelayTypeName = "";
				boolean shouldStopActivity = false;

				// See if stoppable, and maybe mark the activity as 'stopped'
				CraneDelayType craneDelayType = findCraneDelayType(activity);
				// A null stopped-by-new-work flag or a missing delay type leaves the activity
				// running.
				if (craneDelayType != null && craneDelayType.getCrndlyIsStoppedByNewWork() != null) {
					shouldStopActivity = craneDelayType.getCrndlyIsStoppedByNewWork();
				}
				if (shouldStopActivity) {
					// Duration is the elapsed milliseconds since the absolute start; for example a
					// start at 10:00 stopped at 10:45 stores 2,700,000.
					activity.setCraneactivityDuration(now.getTime() - activity.getCraneactivityAbsoluteStartTime().getTime());
					activity.setCraneactivityPlanStatusEnum(CaPlanStatusEnum.CLERK_STOPPED);
                    try {
                        // Each stopped activity triggers a flush rather than a save of the
                        // activity.
                        HibernateApi.getInstance().flush();
                    } catch (IllegalStateException inE) {
                        LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
                    }
                }
			}
		}
	}

	protected CraneDelayType findCraneDelayType(@NotNull CraneActivity inCraneActivity) {
		// The delay type is found from the activity's user-defined value.
		return CraneDelayType.findCraneDelayType(inCraneActivity.getCraneactivityUserDefined());
	}

	/**
	 * Find the WorkShift that the crane in the hatch clerk data is working.
	 * If there is more than one, try to find the 'latest' one before 'now'
	 * @return a WorkShift or null
	 */
	@Nullable
	private WorkShift findMyCraneShift() {
		Tuple<WorkShift, Boolean> shiftBeingLatest;

		// Falls back to finding a POW named after the crane's short name in the thread's yard, not
		// the yard given at construction.
		PointOfWork thePow = _hcCrane != null ? _hcCrane.getChePointOfWork() : null;
		if(thePow == null && _hcCrane != null && ContextHelper.getThreadYard() != null) {
			thePow = PointOfWork.findPointOfWorkByName(_hcCrane.getCheShortName(), ContextHelper.getThreadYard());
		}
		if (thePow == null) {
			LOGGER.error("NULL pow in findMyCraneShift");
			return null;
		}

		// Uses the current time, so the shift that most recently started wins; the tuple's
		// last-shift flag is ignored here.
		shiftBeingLatest = getFirstShiftBefore(thePow, TimeUtils.getCurrentTime());
		return shiftBeingLatest != null ? shiftBeingLatest.getFirst() : null;
	}


	private @Nullable Tuple<WorkShift, Boolean> getFirstShiftBefore(@NotNull PointOfWork inPow, @NotNull Date inTime) {
		WorkShift earliestShift = null;
		WorkShift lastShift = null;
		WorkShift latestShiftBeforeTime = null;
		WorkShift bestShift;

		// The crane's clerk vessel code is used as the visit code unless a vessel visit is found
		// for it, in which case that visit's id is used.
		String vesselCode = _hcCrane.getCheClerkVesselCode();
		String berthingCode = vesselCode;
		CarrierVisit visit = findVesselVisit(vesselCode);
		if (visit != null) {
			CarrierVisit myBerthing = getActiveBerthingVisit(visit, visit);
			// getActiveBerthingVisit returns its first argument, so myBerthing is the visit just
			// found and is never null here.
			berthingCode = myBerthing.getCvId();
		}

		List<WorkShift> shiftList = getWorkShiftList(berthingCode, inPow.getPointofworkName());

		// One pass tracks the earliest-starting, latest-starting and latest-before-inTime shifts;
		// strict before and after comparisons keep the first-seen shift on equal start times.
		for (WorkShift craneShift : shiftList) {
			if (earliestShift == null) {
				earliestShift = craneShift;
			}
			else if (craneShift.getWorkshiftStartTime().before(earliestShift.getWorkshiftStartTime())) {
				earliestShift = craneShift;
			}

			if (lastShift == null) {
				lastShift = craneShift;
			}
			else if (craneShift.getWorkshiftStartTime().after(lastShift.getWorkshiftStartTime())) {
				lastShift = craneShift;
			}

			// Example: shifts starting 06:00, 14:00 and 22:00 with inTime 15:00 give 14:00; with
			// inTime 05:00 none qualifies, so the fallback picks 06:00.
			if (craneShift.getWorkshiftStartTime().before(inTime)) {
				if (latestShiftBeforeTime == null) {
					latestShiftBeforeTime = craneShift;
					continue;
				}

				// Found two or more shifts, see if it's later than what we have now
				if (craneShift.getWorkshiftStartTime().after(latestShiftBeforeTime.getWorkshiftStartTime())) {
					latestShiftBeforeTime = craneShift;
				}
			}
		}

		// Fall back to the earliest shift when none started before the given time
		bestShift = null;
		// An inTime equal to EARLIEST_REASONABLE_DATE selects the earliest shift even when others
		// started before it.
		if (TimeUtils.EARLIEST_REASONABLE_DATE.equals(inTime)) {
			bestShift = earliestShift;
		}
		else if (latestShiftBeforeTime != null){
			bestShift = latestShiftBeforeTime;
		}
		else {
			bestShift = earliestShift;
		}

		// The Boolean is true when the chosen shift is also the latest-starting one; an empty
		// shift list returns null.
		boolean isLastShift = (bestShift != null && bestShift.equals(lastShift));
		return bestShift != null ?
				Tuple.create(bestShift, Boolean.valueOf(isLastShift))
				: null;
	}


	protected CarrierVisit findVesselVisit(@NotNull String inVeselCode) {
		// The vessel visit is searched in the thread's facility.
		return CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVeselCode);
	}

	private static CarrierVisit getActiveBerthingVisit(@NotNull CarrierVisit inThisVisit, @NotNull CarrierVisit inExceptVisit) {
		// Returns inThisVisit unchanged; inExceptVisit is not read.
		return inThisVisit;
	}

	protected List<WorkShift> getWorkShiftList(@Nullable String inVisitCode, @NotNull String inPowName) {
		// setTheFirstOrLastLiftTime passes a null visit code here together with the POW name.
		return WorkShift.findByVesselVisitRefAndChePow(inVisitCode, inPowName);
	}

	/**
	 * Process the container
	 *
	 * @return true = successful; false = something went wrong
	 */
	boolean handleShipEntry() {
		// Steps run in a fixed order: slot validation, WI presence, ship or apron check, choice of
		// the vessel-bound WI, put crane update, shift lift times, unit position, then the
		// complete flag; any false return adds its message to the thread collector when there is
		// one.
		PointOfWork ourPow = getPowByCraneId();
		boolean divertToApron = isDivertingToApron();
		WorkInstruction wi = _hatchClerkData.getEventWorkInstruction();
		UnitFacilityVisit ufv = _hatchClerkData.getEventUfv();
		boolean isFlexibleEmpty;
		String equipID = ufv != null ? ufv.getPrimaryEqId() : "???";
		MessageCollector mc = ContextHelper.getThreadMessageCollector();

		//Validate slot string
		if (_hatchClerkData.getEventPosition() != null && LocTypeEnum.VESSEL.equals(_hatchClerkData.getEventLocType())) {
			CarrierVisit cvVessel = _hatchClerkData.getEventPosition().resolveInboundCarrierVisit();
			VisitDetails vesselVisitDetails = cvVessel != null ? cvVessel.getCvCvd() : null;
			if (vesselVisitDetails != null) {
				try {
					// A null slot is reported with the text NULL.
					if(_hatchClerkData.getEventLocSlot() == null) {
						LOGGER.error("NULL slot string in handleShipEntry");
						appendViolationOnWrongVesselSlotName(mc, "NULL");
						return false;
					} else if (slotStringViolatesLength(_hatchClerkData.getEventLocSlot().trim())) {
						appendViolationOnWrongVesselSlotName(mc, _hatchClerkData.getEventLocSlot().trim());
						return false;
					}
					// The converted slot is discarded; the call only checks that the vessel
					// details accept it, and a BizViolation reports the untrimmed slot.
					vesselVisitDetails.userSlotString2InternalSlotString(_hatchClerkData.getEventLocSlot().trim());
				} catch (BizViolation inBizViolation) {
					appendViolationOnWrongVesselSlotName(mc, _hatchClerkData.getEventLocSlot());
					return false;
				}
			}
		}

		// Without a WI, a vessel load whose unit is not in the yard gets the load-from-yard
		// message, every other case gets the no-plan message, and both return false.
		if (wi == null) {
			if ("vesselLoad".equals(_hatchClerkData.getEventType())
					&& ufv != null && !LocTypeEnum.YARD.equals(ufv.getUfvLastKnownPosition().getPosLocType())) {
				LOGGER.error("handleShipEntry: load container not in yard");
				if (mc != null) {
					mc.appendMessage(BizFailure.create(InventoryPropertyKeys.UNITS_CAN_ONLY_LOAD_FROM_YARD, null, equipID));
				}
			}
			else {
				LOGGER.error("handleShipEntry: Work Instruction is NULL");
				if (mc != null) {
					mc.appendMessage(BizFailure.create(InventoryPropertyKeys.UNIT_HAS_NO_PLAN, null, equipID));
				}
			}
			return false;
		}
		else if (divertToApron || isLoadCntrForMyVessel()) {
			// An apron divert or a load for this vessel passes when the unit's last known bin is
			// not protected.
			if (ufv != null && isUfvBinProtected(ufv)) {
				LOGGER.error("handleShipEntry: UFV " + ufv.getPrimaryEqId() + " in protected area");
				String errorMsg = "UFV " + equipID +  ", Pos " +	" in protected area + for event " + _hatchClerkData.getEventDescription() ;
				if (mc != null) {
					mc.appendMessage(BizFailure.create(InventoryPropertyKeys.UNABLE_TO_LOAD_UNIT, null, errorMsg));
				}
				return false;
			}
		}
		else {
			// A flexible empty load is allowed when rerouting is permitted and the unit is empty.
			isFlexibleEmpty = _hatchClerkData.isEventRerouteFlexibleMtyAllowed() && ufv != null && FreightKindEnum.MTY.equals(ufv.getUfvUnit().getUnitFreightKind());
			if (!isFlexibleEmpty) {
				LOGGER.error("handleShipEntry: UFV " + equipID + " for wrong ship");
				String errorMsg = "Wrong Ship: UFV " + equipID + ", Pos: " + _hatchClerkData.getEventLocSlot() + " for event: \"" + _hatchClerkData.getEventDescription() + "\"";
				if (mc != null) {
					mc.appendMessage(BizFailure.create(InventoryPropertyKeys.UNABLE_TO_LOAD_OR_SHIFT_UNIT, null, errorMsg));
				}
				return false;
			}
		}

		//Additional check that we are using correct, possibly reordered, Work Instruction.
		LocPosition wiPos = wi.getWiToPosition();
		// When the WI does not go to a vessel (a yard position in a rail heap block counts as
		// railcar), the following WIs are walked until one goes to a vessel; for example WI1 to
		// yard then WI2 to vessel makes WI2 the one used.
		if(wiPos != null && !LocTypeEnum.VESSEL.equals(getEffectiveLocType(wiPos))) {
			WorkInstruction secondWi = wi;
			do {
				secondWi = secondWi.getNextWorkInstruction();
			}
			while(secondWi != null && (secondWi.getWiToPosition() == null
					|| !LocTypeEnum.VESSEL.equals(getEffectiveLocType(secondWi.getWiToPosition()))));

			// Reaching the end of the chain, or arriving back at the starting WI, returns false
			// without adding a message.
			if(secondWi == null || secondWi.equals(wi)) {
				LOGGER.error("handleShipEntry: UFV " + equipID + " not planned for vessel");
				return false;
			}
			wi = secondWi;
		}

		if(_hatchClerkData.getEventCrane() != null) {
			// The put crane index and short name are written and saved only when the crane id
			// differs from the WI's put crane index.
			if(!_hatchClerkData.getEventCrane().getCheId().equals(wi.getMvhsPutCheIndex())) {
				wi.updateMvhsPutCheIndex(_hatchClerkData.getEventCrane().getCheId());
				wi.updateMvhsPutCheId(_hatchClerkData.getEventCrane().getCheShortName());
                try {
                    HibernateApi.getInstance().save(wi);
                } catch (IllegalStateException inE) {
                    LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
                }
			} else {
				LOGGER.error("handleShipEntry: Skipping UpdateChePut (to " + _hatchClerkData.getEventCrane().getCheId() + " since WI " + wi.describeWi() + " already has that PutCheID");
			}
		}

		// Set the first lift time
		// See if the WI has any information about which bin to put the container in.
		// But, if the event is a vessel load, then block that possibility
		setTheFirstOrLastLiftTime(ourPow, TimeUtils.getCurrentTime());
		LocPosition pos = null;

		// Example: a vesselLoad event with a bin uses the event position (none without a unit
		// visit), a non-blank slot also uses the event position, and an empty or blank slot falls
		// back to the WI's to-position.
		if ("vesselLoad".equals(_hatchClerkData.getEventType()) && _hatchClerkData.getEventBin() != null) {
			if (ufv == null) {
				LOGGER.error("handleShipEntry: UFV is NULL");
			} else {
				pos = _hatchClerkData.getEventPosition();
			}
		} else if (_hatchClerkData.getEventLocSlot() != null && !_hatchClerkData.getEventLocSlot().trim().isEmpty()) {
			pos = _hatchClerkData.getEventPosition();
		} else {
			pos = wi.getWiToPosition();
		}

		if (pos != null && ufv != null) {
			completeUfvToPosition(wi, ufv, pos, mc);
		}

		// The complete flag is set on the WI in use, which may be the later one chosen above, even
		// when no position was applied.
		InventoryControlUtils.performN4ToCompleteFlagSet(Collections.singletonList(wi));

		return true;
	}

	private static void appendViolationOnWrongVesselSlotName(@Nullable MessageCollector inMessageCollector, @NotNull String inSlotString) {
		// The message is Wrong position: followed by the slot, logged instead when there is no
		// collector.
		String errorMsg = String.format("Wrong position: %s", inSlotString);
		if (inMessageCollector != null) {
			inMessageCollector.appendMessage(BizFailure.create(InventoryPropertyKeys.UNABLE_TO_LOAD_OR_SHIFT_UNIT, null, errorMsg));
		} else {
			LOGGER.error("Null MessageCollector; BizViolation " + errorMsg);
		}
	}

	private static boolean slotStringViolatesLength(@NotNull String inSlotString) {
		int strLen = inSlotString.length();
		// Lengths 4, 5 and anything over 7 are rejected; for example "12345" fails, while "123456"
		// and "1234567" pass, as do lengths 0 to 3.
		return (strLen == 4 || strLen == 5 || strLen > 7);
	}

	protected void completeUfvToPosition(@NotNull WorkInstruction inWi,
	                                     @NotNull UnitFacilityVisit inUfv, @NotNull final LocPosition inPos,
										 @Nullable MessageCollector inMc) {
		LogUtils.forceLogAtDebug(LOGGER, "Updating unit last known position to " + inPos);

		try {
			// The from-position is read before the unit moves and written back to the WI after the
			// move.
			LocPosition fromPos = inWi.getWiFromPosition();
			moveOrCorrectUfvToPosition(inUfv, inPos);
			inWi.updateWiPosition(fromPos);

			// A BizViolation from the move skips completion and the save, and its severity, key
			// and text are copied to the collector when one exists.
			completeWorkInstruction(inWi);
            try {
                HibernateApi.getInstance().save(inWi);
            } catch (IllegalStateException inE) {
                LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
            }
		} catch (BizViolation bv) {
			LOGGER.error("Error updating unit position", bv);
			if (inMc != null) {
				inMc.appendMessage(bv.getSeverity(), bv.getMessageKey(), bv.getMessage(), null);
			}
		}
	}

	protected void moveOrCorrectUfvToPosition(@NotNull UnitFacilityVisit inUfv, @Nullable LocPosition inPosition) throws BizViolation {
		// No second argument is supplied to the unit's move or correction.
		inUfv.moveOrCorrectPosition(inPosition, null);
	}

	protected void completeWorkInstruction(@NotNull WorkInstruction inWi) {
		// This is the last leg of the move
		inWi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
		inWi.updateWiConfirmedMoveStage(WiMoveStageEnum.COMPLETE);
	}

	private boolean isLoadCntrForMyVessel() {
		boolean answer = false;
		UnitFacilityVisit ufv = _hatchClerkData.getEventUfv();
		TbdUnit tbdUnit = _hatchClerkData.getEventTbdUnit();

		// A TBD unit always counts as a load for this vessel; otherwise the unit's intended
		// outbound visit must exist and its id must equal the event location id, or the event
		// location id must be ANYSHIP.
		if (tbdUnit != null) {
			answer = true;
		} else if (ufv != null) {
			final CarrierVisit carrierVisit = ufv.getUfvIntendedObCv();
			if (carrierVisit != null && (carrierVisit.getCvId().equals(_hatchClerkData.getEventLocId())
					|| ANY_SHIP.equals(_hatchClerkData.getEventLocId()))) {
				answer = true;
			}
		}
		return answer;
	}

	protected LocTypeEnum getEffectiveLocType(@NotNull LocPosition inPos) {
		LocTypeEnum locType = inPos.getPosLocType();
		final AbstractBin bin = inPos.getPosBin();
		if (bin != null) {
			// Level 2 of the bin hierarchy is taken as the block level; positions without a bin
			// keep their own location type.
			AbstractBin blockBin = bin.findAncestorBinAtLevel(2L); // block level
			AbstractBlock block = AbstractBlock.downcast(blockBin);
			IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

			// Only a YARD position whose block is both a heap and a rail block becomes RAILCAR;
			// every other type passes through unchanged.
			if (LocTypeEnum.YARD.equals(locType) && yardUtils.isBlockHeap(block) && yardUtils.isBlockRail(block)) {
				// A rail heaped block is actually not part of the yard, so the UFV is really on a railcar.
				locType = LocTypeEnum.RAILCAR;
			}
		}
		return locType;
	}

	private void setTheFirstOrLastLiftTime(@Nullable PointOfWork inClerkPOW, @NotNull Date inLiftTime) {
		PointOfWork shiftPow = inClerkPOW;

		// Without a clerk POW nothing is written.
		if (inClerkPOW == null) {
			LOGGER.error("setTheFirstOrLastLiftTime: null POW");
			return;
		}

		// Find the WorkShift and set its lift time if necessary
		Tuple<WorkShift, Boolean> shiftTuple = findFirstShiftByVesselCodeAndPowBefore(
				inClerkPOW, TimeUtils.getCurrentTime());

		// The shift is chosen from the event location id by
		// findFirstShiftByVesselCodeAndPowBefore, and its owner POW supplies the name for the
		// wider shift search below.
		WorkShift theShift = shiftTuple != null ? shiftTuple.getFirst() : null;
		if (theShift != null) {
			shiftPow = theShift.getWorkshiftOwnerPow();

			// Set the lift time
			if (TimeUtils.EARLIEST_REASONABLE_DATE.equals(theShift.getWorkshiftFirstLiftTime()) ||
				TimeUtils.LATEST_REASONABLE_DATE.equals(theShift.getWorkshiftFirstLiftTime())) {
				theShift.setWorkshiftFirstLiftTime(inLiftTime);
				// When the chosen shift is PLANNED, every other WORKING or SUSPENDED shift of the
				// owner POW is closed as COMPLETED before this shift's last lift time is set.
				if (WsWorkStateEnum.PLANNED.equals(theShift.getWorkshiftWorkStateEnum())) {
					List<WorkShift> shiftList = getWorkShiftList(null, shiftPow.getPointofworkName());
					for (WorkShift otherShift : shiftList) {
						if (!theShift.equals(otherShift) && (WsWorkStateEnum.WORKING.equals(otherShift.getWorkshiftWorkStateEnum()) ||
								WsWorkStateEnum.SUSPENDED.equals(otherShift.getWorkshiftWorkStateEnum()))) {
							if (otherShift.getWorkshiftLastLiftTime() == null || TimeUtils.EARLIEST_REASONABLE_DATE.equals(otherShift.getWorkshiftLastLiftTime()) ||
									TimeUtils.LATEST_REASONABLE_DATE.equals(otherShift.getWorkshiftLastLiftTime())) {
								// Stop time is start plus duration in milliseconds; for example a
								// 06:00 start with 28,800,000 gives 14:00.
								Date otherShiftStopTime = new Date(otherShift.getWorkshiftStartTime().getTime() + otherShift.getWorkshiftDuration());
								otherShift.setWorkshiftLastLiftTime(otherShiftStopTime);
							}
							otherShift.setWorkshiftWorkStateEnum(WsWorkStateEnum.COMPLETED);
                            try {
                                HibernateApi.getInstance().save(otherShift);
                            } catch (IllegalStateException inE) {
                                LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
                            }
                        }
					}
					theShift.setWorkshiftLastLiftTime(inLiftTime);
                    try {
                        HibernateApi.getInstance().save(theShift);
                    } catch (IllegalStateException inE) {
                        LOGGER.error("IllegalStateException in Hibernate; probably running unit test");
                    }
                }
			}
		}
	}

	private @Nullable Tuple<WorkShift, Boolean> findFirstShiftByVesselCodeAndPowBefore(
			@NotNull PointOfWork inPow, @NotNull Date inTime) {
		WorkShift earliestShift = null;
		WorkShift lastShift = null;
		WorkShift latestShiftBeforeTime = null;
		WorkShift bestShift;

		// Unlike getFirstShiftBefore, the visit id comes from the event location id; a null id
		// returns null before any search.
		String visitId = _hatchClerkData.getEventLocId();
		if (visitId == null) {
			LOGGER.error("findFirstShiftByVesselCodeAndPowBefore: NULL Visit ID");
			return null;
		}

		List<WorkShift> shiftList = getWorkShiftList(visitId, inPow.getPointofworkName());

		// Uses the same earliest, latest and latest-before-time selection as getFirstShiftBefore.
		for (WorkShift craneShift : shiftList) {
			if (earliestShift == null) {
				earliestShift = craneShift;
			}
			else if (craneShift.getWorkshiftStartTime().before(earliestShift.getWorkshiftStartTime())) {
				earliestShift = craneShift;
			}

			if (lastShift == null) {
				lastShift = craneShift;
			}
			else if (craneShift.getWorkshiftStartTime().after(lastShift.getWorkshiftStartTime())) {
				lastShift = craneShift;
			}

			if (craneShift.getWorkshiftStartTime().before(inTime)) {
				if (latestShiftBeforeTime == null) {
					latestShiftBeforeTime = craneShift;
					continue;
				}

				// Found two or more shifts, see if it's later than what we have now
				if (craneShift.getWorkshiftStartTime().after(latestShiftBeforeTime.getWorkshiftStartTime())) {
					latestShiftBeforeTime = craneShift;
				}
			}
		}

		// Fall back to the earliest shift when none started before the given time
		bestShift = null;
		if (TimeUtils.EARLIEST_REASONABLE_DATE.equals(inTime)) {
			bestShift = earliestShift;
		}
		else if (latestShiftBeforeTime != null){
			bestShift = latestShiftBeforeTime;
		}
		else {
			bestShift = earliestShift;
		}

		boolean isLastShift = (bestShift != null && bestShift.equals(lastShift));
		return bestShift != null ?
				Tuple.create(bestShift, Boolean.valueOf(isLastShift))
				: null;
	}

	protected boolean isDivertingToApron() {
		// The slot must equal the apron block name exactly, with no trimming or case folding; a
		// null slot returns false.
		String apronBlockName = UnitHandlerUtils.getApronBlockName();
		String locSlot = _hatchClerkData.getEventLocSlot();
		return locSlot != null && locSlot.equals(apronBlockName);
	}

	protected boolean isUfvBinProtected(@NotNull UnitFacilityVisit inUfv) {
		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
		// Protection is checked on the bin of the unit's last known position.
		return yardUtils.isBinProtected(inUfv.getUfvLastKnownPosition().getPosBin());
	}

	/**
	 * Dispatch counts as external when the event crane's POW uses A4 or RAILPREDECK mode; a
	 * missing crane or POW gives false.
	 */
	boolean isPowDispatchExternal() {
		Che crane = _hatchClerkData.getEventCrane();
		PointOfWork pow = null;

		if (crane != null) {
			pow = getPowForChe(crane);
		}
		else {
			LOGGER.error("_hatchClerkData.getEventCrane() is NULL");
		}

		if (pow != null) {
			return (PowDispatchModeEnum.A4.equals(pow.getPointofworkDispatchModeEnum()) ||
				PowDispatchModeEnum.RAILPREDECK.equals(pow.getPointofworkDispatchModeEnum()));
		}

		return false;
	}

	protected PointOfWork getPowForChe(@NotNull Che inChe) {
		// The POW comes from the CHE lookup, not from the yard-scoped id search used by
		// getPowByCraneId.
		return Che.findChePointOfWork(inChe);
	}

    protected String getPrime2EcParameter() {
        // processContainer treats the trimmed value "1" as PRIME2 enabled.
        return ArgoXpsUtils.getEcParameterValue("PRIME2");
    }
}
