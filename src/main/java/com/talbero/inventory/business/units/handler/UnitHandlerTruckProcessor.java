/*
 * Works out a container-handling truck's next job-step state once it finishes one, using the
 * truck's current state, the work instruction (WI) just completed and the WIs dispatched to it.
 * The transition method first records the truck's last known position from the completed WI. It
 * then turns each travelling state into its matching arrival state and passes each arrival state
 * to a handler that looks for the next WI. Some paths stamp access details on a point of work or
 * reset the truck to IDLE before the new state is stored on the truck. NOJOBSTEP works as a
 * sentinel that leaves the truck's stored state untouched.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitHandlerTruckProcessor {


	/**
	 * Only stores the three references; nothing is checked or copied, so the truck passed in is
	 * the object every later call changes.
	 */
	public UnitHandlerTruckProcessor(@NotNull Che inTruck, @Nullable WorkInstruction inCompletedJobStepWi, @NotNull List<WorkInstruction>  inDispatchedJobs){
		_truck = inTruck;
		_completedJsWi = inCompletedJobStepWi;
		_dispatchedJobs = inDispatchedJobs;
	}

	private final Che _truck;
	/**
	 * May be null; the row and rail collect handlers then return NOJOBSTEP and the truck keeps its
	 * state.
	 */
	private final WorkInstruction _completedJsWi;
	/**
	 * Iterated in its own order by every search below, so the first-match handlers depend on how
	 * the caller ordered it.
	 */
	private final List<WorkInstruction> _dispatchedJobs;

	/**
	 * Moves the truck from the job step state it has just completed to its next job step state.
	 */
	void doTruckJobStepStateTransition() {
		// Stays NOJOBSTEP when the completed state matches no branch, so the truck's state is then
		// left as it was.
		CheJobStepStateEnum nextJobStep = CheJobStepStateEnum.NOJOBSTEP;

		// Read before anything is changed, so every branch below sees the state just finished.
		CheJobStepStateEnum completedJobStep = _truck.getCheJobStepStateEnum();

		PointOfWork wiPow = null;

		// Uses the completed WI with the finished state; with a null WI and a drop or collect
		// state, only the truck's last WI reference changes, to 0.
		updateCheLastKnownPosition(_completedJsWi, completedJobStep);
		TimeUtils.getCurrentTime();

		// Based on what we did, we do some updates and state changes.
		if (CheJobStepStateEnum.TOROWTODROPCNTR.equals(completedJobStep)) {
			// A travelling state becomes its arrival state. The ship buffer-entry states below
			// also count as arriving at the ship.
			nextJobStep = CheJobStepStateEnum.ATROWTODROPCNTR;
		} else if (CheJobStepStateEnum.TOROWTOCOLLECTCNTR.equals(completedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATROWTOCOLLECTCNTR;
		} else if (CheJobStepStateEnum.TOSHIPTODROPCNTR.equals(completedJobStep) || CheJobStepStateEnum.LADENINSHIPBUFFERENTRY.equals(completedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATSHIPTODROPCNTR;
		} else if (CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR.equals(completedJobStep) || CheJobStepStateEnum.EMPTYINSHIPBUFFERENTRY.equals(completedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR;
		} else if (CheJobStepStateEnum.TORAILTODROPCNTR.equals(completedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATRAILTODROPCNTR;
		} else if (CheJobStepStateEnum.TORAILTOCOLLECTCNTR.equals(completedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATRAILTOCOLLECTCNTR;
		} else if (CheJobStepStateEnum.ATROWTODROPCNTR.equals(completedJobStep) || CheJobStepStateEnum.ATSHIPTODROPCNTR.equals(completedJobStep) || CheJobStepStateEnum.ATRAILTODROPCNTR.equals(completedJobStep)) {
			// One handler serves drops at the row, the ship and the rail; it gets the finished
			// state to tell them apart.
			nextJobStep = processJobStepAtLocToDrop(completedJobStep);
		} else if (CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR.equals(completedJobStep)) {
			nextJobStep =  processJobStepAtShipToCollect();
		} else if (CheJobStepStateEnum.ATROWTOCOLLECTCNTR.equals(completedJobStep)) {
			nextJobStep = processJobStepAtRowToCollect();
		} else if (CheJobStepStateEnum.ATRAILTOCOLLECTCNTR.equals(completedJobStep)) {
			nextJobStep = processJobAtRailToCollect();
		}

		if (CheJobStepStateEnum.TOROWTOCOLLECTCNTR.equals(nextJobStep) || CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR.equals(nextJobStep) || CheJobStepStateEnum.TORAILTOCOLLECTCNTR.equals(nextJobStep)) {
			getCheCurrentTruckJob(null);
		} else if (CheJobStepStateEnum.TOROWTODROPCNTR.equals(nextJobStep) || CheJobStepStateEnum.TOSHIPTODROPCNTR.equals(nextJobStep) || CheJobStepStateEnum.TORAILTODROPCNTR.equals(nextJobStep)) {
			WorkInstruction wi = getCheCurrentTruckJob(null);
			if (wi != null) {
				// leaving the rail after a pickup: record the rail access time on the work queue's point of work
				if (CheJobStepStateEnum.ATRAILTOCOLLECTCNTR.equals(completedJobStep) || CheJobStepStateEnum.TORAILTOCOLLECTCNTR.equals(completedJobStep)) {
					wiPow = wi.getWiWqShiftPow();
					if (wiPow != null) {
						wiPow.setPointofworkLastQuayOrRailAccess(TimeUtils.getCurrentTime());
					}
				}
			}
		}

			// Only the drop handler returns IDLE, and only when it found no current job. That
			// means the dispatched list is empty, so the call below just returns the completed WI.
			if (CheJobStepStateEnum.IDLE.equals(nextJobStep)) {
			// Here we were already at row/ship/rail. For row/ship, we just need to reset jobstep state to IDLING. For Rail, in addition to resetting jobstep state,
			// update the rail access time to indicate we have been to it.
			WorkInstruction wi = getCheCurrentTruckJob(_completedJsWi);
			if (CheJobStepStateEnum.TORAILTODROPCNTR.equals(completedJobStep) || CheJobStepStateEnum.ATRAILTODROPCNTR.equals(completedJobStep)) {
				if (wi != null) {
					wiPow = wi.getWiWqShiftPow();
				}
				if (wiPow != null) {
					wiPow.setPointofworkLastQuayOrRailAccess(TimeUtils.getCurrentTime());
				}
			}
			// Writes IDLE at once; the store below then writes IDLE again because IDLE is not the
			// sentinel.
			resetTruckJobStepState();
		}

		// WE need to save the next truck jobstep state.
		if (!CheJobStepStateEnum.NOJOBSTEP.equals(nextJobStep)) {
			// Every state except NOJOBSTEP is stored, including a state equal to the one just
			// finished.
			_truck.setCheJobStepStateEnum(nextJobStep);
		}

		// An IllegalStateException from the persistence layer is logged and not rethrown, so the
		// state change above stays in place.
		try {
			HibernateApi.getInstance().save(wiPow);
		} catch (IllegalStateException inE) {
			LOGGER.error("HibernateException in Hibernate; probably running unit test");
		}

	}

	/**
	 * Handles finishing a drop. It rolls back carry-complete WIs, marks the first lift, then picks
	 * the next job. Ship and rail drops stay at the same arrival state. A row drop stays only when
	 * the next job drops into the same section. Example: completed WI to section S, next job to S
	 * gives ATROWTODROPCNTR; next job to section T gives TOROWTODROPCNTR. No next job gives IDLE.
	 */
	CheJobStepStateEnum processJobStepAtLocToDrop(@NotNull CheJobStepStateEnum inCompletedJobStep) {
		// Put carry-complete WIs back to their confirmed move stage, keeping their carry-complete time on the completed WI
		for(WorkInstruction dispatchedWi : _dispatchedJobs){
			// Acts only on WIs marked carry-complete that have not yet been confirmed at that
			// stage.
			if(WiMoveStageEnum.CARRY_COMPLETE.equals(dispatchedWi.getWiMoveStage()) && !dispatchedWi.getWiMoveStage().equals(dispatchedWi.getWiConfirmedMoveStage())){
				if(_completedJsWi != null){
					// Copies the time before it is cleared two lines down; in the other order the
					// completed WI would get null.
					_completedJsWi.updateMvhsTimeCarryComplete(dispatchedWi.getMvhsTimeCarryComplete());
				}
				dispatchedWi.updateWiMoveStage(dispatchedWi.getWiConfirmedMoveStage());
				dispatchedWi.updateMvhsTimeCarryComplete(null);
			}
		}

		// Set on every drop; only the IDLE reset clears it, and only for an ITV.
		_truck.setCheFirstLiftTookPlace(true);

		// With a null argument this is null only when the dispatched list is empty.
		WorkInstruction nextCheJob = getCheCurrentTruckJob(null);
		CheJobStepStateEnum nextJobStep = CheJobStepStateEnum.NOJOBSTEP;

		if (nextCheJob == null) {
			nextJobStep = CheJobStepStateEnum.IDLE;
		}

		else if (CheJobStepStateEnum.ATROWTODROPCNTR.equals(inCompletedJobStep)) {
			nextJobStep = CheJobStepStateEnum.TOROWTODROPCNTR;
			if(_completedJsWi != null) {
				// stay at the row when the next drop is in the same section
				LocPosition toPos = _completedJsWi.getWiToPosition();
				LocPosition nextJobToPos = nextCheJob.getWiToPosition();
				// Sections are the level-3 ancestor bins. If either WI has no to-position, its
				// section is null and the truck does not stay.
				AbstractBin toSection = toPos != null ? toPos.getPosBin().findAncestorBinAtLevel(3L) : null;
				AbstractBin nextJobToSection = nextJobToPos != null ? nextJobToPos.getPosBin().findAncestorBinAtLevel(3L) : null;
				if (toSection != null && toSection.equals(nextJobToSection)) {
					nextJobStep = CheJobStepStateEnum.ATROWTODROPCNTR;
					// Staying at the row moves the recorded position to the next job's
					// to-position.
					updateCheLastKnownPosition(nextCheJob, nextJobStep);
				}
			}
		} else if (CheJobStepStateEnum.ATSHIPTODROPCNTR.equals(inCompletedJobStep)) {

			nextJobStep = CheJobStepStateEnum.ATSHIPTODROPCNTR;
			updateCheLastKnownPosition(nextCheJob, nextJobStep);
		} else if (CheJobStepStateEnum.ATRAILTODROPCNTR.equals(inCompletedJobStep)) {
			nextJobStep = CheJobStepStateEnum.ATRAILTODROPCNTR;
			updateCheLastKnownPosition(nextCheJob, nextJobStep);
		}
		// Runs after any ship drop where a completed WI exists, also when the next state is IDLE.
		if (_completedJsWi != null && CheJobStepStateEnum.ATSHIPTODROPCNTR.equals(inCompletedJobStep)) {
			updateQuayCraneAccess();
		}

		return nextJobStep;
	}

	/**
	 * Takes the first dispatched WI, in list order, that is planned or fetching and is a vessel or
	 * rail discharge. If one exists, the truck stays at the ship and records that WI's
	 * from-position. The completed WI is not consulted.
	 */
	CheJobStepStateEnum processJobStepAtShipToCollect() {
		WorkInstruction positionWi = null;

		for (WorkInstruction dispatchedWi : _dispatchedJobs) {
			if ((WiMoveStageEnum.PLANNED.equals(dispatchedWi.getWiMoveStage()) ||
					WiMoveStageEnum.FETCH_UNDERWAY.equals(dispatchedWi.getWiMoveStage())) &&
					(WiMoveKindEnum.VeslDisch.equals(dispatchedWi.getWiMoveKind()) || WiMoveKindEnum.RailDisch.equals(dispatchedWi.getWiMoveKind()))) {
				positionWi = dispatchedWi;
				break;
			}
		}

		CheJobStepStateEnum nextJobStep = CheJobStepStateEnum.NOJOBSTEP;
		if (positionWi != null) {
			nextJobStep = CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR;
			updateCheLastKnownPosition(positionWi, nextJobStep);
		} else {
			// no position, just go back to the row to drop
			nextJobStep = CheJobStepStateEnum.TOROWTODROPCNTR;
		}
		return nextJobStep;
	}

	/**
	 * Looks for the first planned or fetching WI whose from-position is in the yard. If it is in
	 * the completed WI's section, the truck stays; otherwise it travels to that row. With no such
	 * WI, the completed WI's move kind decides. Any kind other than YardMove, VeslLoad or RailLoad
	 * yields NOJOBSTEP.
	 */
	CheJobStepStateEnum processJobStepAtRowToCollect() {
		CheJobStepStateEnum nextJobStep = CheJobStepStateEnum.NOJOBSTEP;
		if (_completedJsWi != null) {
			WorkInstruction positionWi = null;

			for (WorkInstruction dispatchedWi : _dispatchedJobs) {
				if (WiMoveStageEnum.PLANNED.equals(dispatchedWi.getWiMoveStage()) ||
						WiMoveStageEnum.FETCH_UNDERWAY.equals(dispatchedWi.getWiMoveStage())) {
					LocPosition fromPos = dispatchedWi.getWiFromPosition();
					if (fromPos != null && fromPos.isYardPosition()) {
						positionWi = dispatchedWi;
						break;
					}
				}
			}

			if (positionWi != null) {
				// check if the existing WI from pos is in the same section
				LocPosition fromPos = _completedJsWi.getWiFromPosition();
				LocPosition positionWiFromPos = positionWi.getWiFromPosition();
				AbstractBin fromSection = fromPos != null ? fromPos.getPosBin().findAncestorBinAtLevel(3L) : null;
				AbstractBin positionWiFromSection = positionWiFromPos != null ? positionWiFromPos.getPosBin().findAncestorBinAtLevel(3L) : null;
				// A null from-position on the completed WI makes its section null, which sends the
				// truck travelling.
				if (fromSection != null && fromSection.equals(positionWiFromSection)) {
					nextJobStep = CheJobStepStateEnum.ATROWTOCOLLECTCNTR;
					updateCheLastKnownPosition(positionWi, nextJobStep);
				} else {
					nextJobStep = CheJobStepStateEnum.TOROWTOCOLLECTCNTR;
				}
			} else {
				// no position, maybe already at the section. Just go to a load or a drop.
				if (WiMoveKindEnum.YardMove.equals(_completedJsWi.getWiMoveKind())) {
					nextJobStep = CheJobStepStateEnum.TOROWTOCOLLECTCNTR;
				} else if (WiMoveKindEnum.VeslLoad.equals(_completedJsWi.getWiMoveKind())) {
					nextJobStep = CheJobStepStateEnum.TOSHIPTODROPCNTR;
				} else if (WiMoveKindEnum.RailLoad.equals(_completedJsWi.getWiMoveKind())) {
					nextJobStep = CheJobStepStateEnum.TORAILTODROPCNTR;
				}
			}
		}
		return nextJobStep;
	}

	/**
	 * Any planned or fetching WI keeps the truck at the rail, whatever its kind or position.
	 */
	CheJobStepStateEnum processJobAtRailToCollect() {
		CheJobStepStateEnum nextJobStep = CheJobStepStateEnum.NOJOBSTEP;
		if (_completedJsWi != null) {
			WorkInstruction positionWi = null;

			for (WorkInstruction dispatchedWi : _dispatchedJobs) {
				if (WiMoveStageEnum.PLANNED.equals(dispatchedWi.getWiMoveStage()) ||
						WiMoveStageEnum.FETCH_UNDERWAY.equals(dispatchedWi.getWiMoveStage())) {
					positionWi = dispatchedWi;
					break;
				}
			}

			if (positionWi != null) {
				nextJobStep = CheJobStepStateEnum.ATRAILTOCOLLECTCNTR;
				updateCheLastKnownPosition(positionWi, nextJobStep);
			} else {
				// no position, just go back to the row to drop
				nextJobStep = CheJobStepStateEnum.TOROWTODROPCNTR;
			}
		}

		return nextJobStep;
	}

	/**
	 * Drop states record the WI's to-position and collect states its from-position. Any other
	 * state, such as IDLE or NOJOBSTEP, changes nothing. The WI reference is written even when the
	 * WI is null, as 0.
	 */
	protected void updateCheLastKnownPosition(@Nullable WorkInstruction inWi, @NotNull CheJobStepStateEnum inJobStepState) {
		LocPosition locPos = null;
		// 0 is what gets stored as the last WI reference when no WI is given.
		long wiObjectRef = 0;
		if (inWi != null) {
			wiObjectRef = inWi.getWiPkey();
		}

		// drop states use the WI's to-position, collect states its from-position
		if (CheJobStepStateEnum.TOROWTODROPCNTR.equals(inJobStepState) || CheJobStepStateEnum.ATROWTODROPCNTR.equals(inJobStepState) || CheJobStepStateEnum.TOSHIPTODROPCNTR.equals(inJobStepState)
				|| CheJobStepStateEnum.ATSHIPTODROPCNTR.equals(inJobStepState) || CheJobStepStateEnum.LADENINSHIPBUFFERENTRY.equals(inJobStepState) || CheJobStepStateEnum.TORAILTODROPCNTR.equals(inJobStepState)
				|| CheJobStepStateEnum.ATRAILTODROPCNTR.equals(inJobStepState)) {
			if (inWi != null) {
				locPos = inWi.getWiToPosition();
				// Set even when the position is null, clearing the truck's last known position;
				// the slot changes only for a non-null position.
				_truck.setCheLastKnownLocPos(locPos);
				if (locPos != null) {
					_truck.setCheLastPosition(locPos.getPosSlot());
				}
			}
			_truck.setCheLastWorkInstructionReference(wiObjectRef);
		} else if (CheJobStepStateEnum.TOROWTOCOLLECTCNTR.equals(inJobStepState) || CheJobStepStateEnum.ATROWTOCOLLECTCNTR.equals(inJobStepState) || CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR.equals(inJobStepState)
				|| CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR.equals(inJobStepState) || CheJobStepStateEnum.EMPTYINSHIPBUFFERENTRY.equals(inJobStepState) || CheJobStepStateEnum.TORAILTOCOLLECTCNTR.equals(inJobStepState)
				|| CheJobStepStateEnum.ATRAILTOCOLLECTCNTR.equals(inJobStepState)) {
			if (inWi != null) {
				locPos = inWi.getWiFromPosition();
				_truck.setCheLastKnownLocPos(locPos);
				if (locPos != null) {
					_truck.setCheLastPosition(locPos.getPosSlot());
				}
			}
			_truck.setCheLastWorkInstructionReference(wiObjectRef);
		}
	}

	/**
	 * Stamps the quay crane's point of work after a ship drop. It returns early, without saving,
	 * when the completed WI or its work queue is missing, the queue is not on a vessel, or no
	 * point of work is found.
	 */
	void updateQuayCraneAccess() {
		WorkQueue wq = _completedJsWi != null ? _completedJsWi.getWiWorkQueue() : null;
		if (wq == null)
			return;
		if (!LocTypeEnum.VESSEL.equals(wq.getWqPosLocType())) {
			LogUtils.forceLogAtDebug(LOGGER, "updateQuayCraneAccess: unexpected work queue type: " + wq.getWqName());
			return;
		}

		PointOfWork quayCranePow = wq.getWqPowViaWorkShift();
		if (quayCranePow == null) {
			LogUtils.forceLogAtDebug(LOGGER, "updateQuayCraneAccess: NULL QC pow for: " + wq.getWqName());
			return;
		}

		// Read here for the vessel visit lookup further down.
		String wqLocId = wq.getWqPosLocId();

		// Record on the quay crane's point of work the vessel bay and the kind of the last move, marked (L) for load or (D) for discharge.
		AbstractBin wqSection = wq.getWqSectionFromFirstWi();
		// Example: a section named X and a VeslLoad move give "X(L)". With no section the text is
		// just "(L)". Kinds other than load and discharge leave the name bare and record the kind
		// Other.
		String vesselBay = wqSection != null ? wqSection.getAbnName() : "";
		WiMoveKindEnum moveKind = WiMoveKindEnum.Other;
		if (WiMoveKindEnum.VeslLoad.equals(_completedJsWi.getWiMoveKind())) {
			moveKind = WiMoveKindEnum.VeslLoad;
			vesselBay += "(L)";
		} else if (WiMoveKindEnum.VeslDisch.equals(_completedJsWi.getWiMoveKind())) {
			moveKind = WiMoveKindEnum.VeslDisch;
			vesselBay += "(D)";
		}

		quayCranePow.setPointofworkQcLastMoveTypeEnum(moveKind);
		quayCranePow.setPointofworkQcVesselBay(vesselBay);
		quayCranePow.setPointofworkLastQuayOrRailAccess(TimeUtils.getCurrentTime());

		// The visit is only written when found, so an earlier visit on the point of work is kept
		// otherwise.
		CarrierVisit visit = getVesselVisit(wqLocId);
		if (visit != null) {
			quayCranePow.setPointofworkVesselVisit(visit);
		} else {
			LogUtils.forceLogAtDebug(LOGGER, "updateQuayCraneAccess: could not resolve visit for wq: " + wq.getWqName());
		}
		try {
			HibernateApi.getInstance().save(quayCranePow);
		} catch (IllegalStateException inE) {
			LOGGER.error("HibernateException in Hibernate; probably running unit test");
		}
	}

	/**
	 * Picks the truck's current job from the dispatched WIs, starting from the WI passed in, if
	 * any. A WI replaces the current pick when its move stage comes earlier in WiMoveStageEnum's
	 * list. When the stages are equal, it replaces the pick when its sequence is lower. Returns null only when the
	 * argument is null and the list is empty.
	 */
	WorkInstruction getCheCurrentTruckJob(@Nullable WorkInstruction inConsiderThisJobToo) {
		// The argument is the starting pick, so it wins unless a dispatched WI ranks strictly
		// earlier.
		WorkInstruction currentJob = inConsiderThisJobToo;

		// Ranking uses positions in this list. List.indexOf gives -1 for a stage not in it, so
		// such a stage beats every listed stage.
		List<WiMoveStageEnum> moveStageList = WiMoveStageEnum.getEnumList();

		for (WorkInstruction dispachedWi : _dispatchedJobs) {
			// If we found none yet, consider this as current.
			if (currentJob == null) {
				currentJob = dispachedWi;
			} else if (moveStageList.indexOf(dispachedWi.getWiMoveStage()) < moveStageList.indexOf(currentJob.getWiMoveStage())) {
				currentJob = dispachedWi;
			} else if (moveStageList.indexOf(dispachedWi.getWiMoveStage()) == moveStageList.indexOf(currentJob.getWiMoveStage())
					&& dispachedWi.getWiSequence() < currentJob.getWiSequence()) {
				currentJob = dispachedWi;
			}
		}

		return currentJob;
	}

	/**
	 * Puts the truck back to IDLE; the first-lift flag is cleared only for an ITV.
	 */
	void resetTruckJobStepState() {
		_truck.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
		if ( _truck.isItv() ) {
			_truck.setCheFirstLiftTookPlace(false);
		}
	}

	/**
	 * Looks the visit up by the current thread's facility and the work queue's location id;
	 * protected, so a subclass can replace the lookup.
	 */
	protected CarrierVisit getVesselVisit(String inWqLocId) {
		return CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inWqLocId);
	}

	private static final Logger LOGGER = Logger.getLogger(UnitHandlerTruckProcessor.class);
}
