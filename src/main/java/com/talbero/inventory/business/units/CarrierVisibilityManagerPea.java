/*
 * Keeps a unit's facility visits and their positions in step along a chain of vessel visits when
 * work instructions are created, updated, completed or deleted, and when a visit is taken out of a
 * rotation. Most public entry points first check the visibility settings and the work
 * instruction's state. They then wrap the real change in an IPropagateVisibility callback inside a
 * CarrierVisibilityContext and pass it to the bean registered as carrierVisibilityManager. That
 * bean's propagateVisibility methods open a thread-local carrier inventory audit, run the
 * callback, and always clear the thread-local value afterwards. Removing a visit from a rotation
 * runs in a fixed order, and its onboard deletions are split into batches that run on a thread
 * pool, each in its own transaction.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoEdiFacade;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.security.authentication.context.DefaultSecureContext;
import com.talbero.services.business.api.ServicesCompoundField;
import com.talbero.services.business.rules.EventType;
import com.talbero.util.concurrent.NamedThreadFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

/**
 * PEA to update the carrier visibility.
 *
 */
public class CarrierVisibilityManagerPea extends BaseSessionPea implements CarrierVisibilityManager {

	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityManagerPea.class);

	/**
	 * Returns true only for a planned work instruction whose UFV has a position conflict and is
	 * not active, whose inbound visit sits in a rotation but is not its first visit, and where the
	 * unit either has no UFV for the previous visit or that UFV's latest plan is a vessel
	 * discharge. For example, with rotation A→B and a WI resolving to B, it is true if the unit
	 * has no UFV on A, or if the UFV on A was last planned for discharge. Every other path returns
	 * false, and it always returns false when plan propagation is off.
	 */
	public Boolean isPlanInDownstream(@NotNull WorkInstruction inWi) {
		if (!CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave()) {
			return false;
		}
		UnitFacilityVisit wiUfv = inWi.getWiUfv();
		//If the conflicting ufv is not active, means this is not the first leg plan
		if (wiUfv != null && inWi.isPlanned() && wiUfv.hasPositionConflict() && !wiUfv.isActive()) {
			CarrierVisit cv = inWi.resolveInboundCarrierVisit();
			if (cv != null && cv.isInVisitRotation() && !cv.isFirstInVisitRotation()) {
				UnitFacilityVisit prevUfv = wiUfv.getUfvFromUfvSet(cv.findPreviousCv());
				WorkInstruction prevUfvPlan = prevUfv != null ? prevUfv.findLatestPlan() : null;
				return prevUfv == null || (prevUfvPlan != null && prevUfvPlan.isVesselDisch());
			}
		}
		return false;
	}

	/**
	 * Acts only when propagation is on and the completed WI is a shift-on-board, and only when its
	 * inbound visit is active and in a rotation.
	 */
	public void recreateCompletedWi(@NotNull WorkInstruction inCompletedWi) {
		if (CarrierVisibilitySetting.shouldPropagate() && WiMoveKindEnum.ShiftOnBoard.equals(inCompletedWi.getWiMoveKind())) {
			CarrierVisit cv = inCompletedWi.resolveInboundCarrierVisit();
			if (cv != null && cv.isVisitPhaseActive()) {
				if (!cv.isInVisitRotation()) {
					LOGGER.warn("Carrier visit is not in visit rotation. Hence propagation will not happen.");
					return;
				}
				// The bound transaction parameters temporarily carry a facility-scoped system user
				// context for the WI's facility. The finally block sets them back to the thread's
				// user context, even when creation fails.
				try {
					UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY,
							inCompletedWi.getWiFacility().getFcyGkey());
					TransactionParms tp = TransactionParms.getBoundParms();
					tp.setUserContext(userContext);
					WorkQueue wq = inCompletedWi.getWiWorkQueue();
					// The new WI reuses the completed WI's unit yard visit and position, takes the
					// next move number, and is placed at the work queue's last sequence number. It
					// then copies the completed WI's carrier location id.
					WorkInstruction newWi = WorkInstruction.createWorkInstruction(inCompletedWi.getWiUyv(), inCompletedWi.calculateNewWiMoveNumberNext(), wq, wq.getLastSequenceNbr().intValue(), inCompletedWi.getWiPosition());
					newWi.updateWiCarrierLocId(inCompletedWi.getWiCarrierLocId());
				} finally {
					TransactionParms tp = TransactionParms.getBoundParms();
					tp.setUserContext(ContextHelper.getThreadUserContext());
				}
			} else {
				LOGGER.warn("Carrier visit is null or not Active. Hence propagation will not happen.");
			}
		}
	}

	/**
	 * Checks whether any move event of type UNIT_SHIFT_ON_CARRIER is recorded against this UFV.
	 * The query is matched on the UFV gkey and the event type gkey, with scoping turned off.
	 */
	private static Boolean hasShiftOnCarrierEvent(@NotNull UnitFacilityVisit inUfv) {
		DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent").
				addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_UFV, inUfv.getUfvGkey())).
				addDqPredicate(PredicateFactory.eq(ServicesCompoundField.EVNT_EVENT_TYPE, EventType.resolveIEventType(EventEnum.UNIT_SHIFT_ON_CARRIER).getEvnttypeGkey()));
		dq.setScopingEnabled(false);
		return HibernateApi.getInstance().existsByDomainQuery(dq);
	}

	@Override
	public boolean shouldRecreateWiOnCompleteOfShob(WorkInstruction inWi) {
		// Uses short-circuit order, so the move-event query runs only for a completed
		// shift-on-board that has a UFV. The result is true only when no shift-on-carrier event
		// exists for that UFV.
		return WiMoveKindEnum.ShiftOnBoard.equals(inWi.getWiMoveKind()) && WiMoveStageEnum.COMPLETE.equals(inWi.getWiConfirmedMoveStage()) && inWi.getWiUfv() != null && !hasShiftOnCarrierEvent(inWi.getWiUfv());
	}

	/**
	 * Builds a callback that deletes the WI's UFV for its inbound visit and runs it through the
	 * manager bean inside a WI-delete context tagged as vessel discharge. The deletion therefore
	 * happens while the thread-local audit is set up.
	 */
	public void deleteDownstreamUfv(@NotNull final WorkInstruction inWi) {
		final CarrierVisit cv = inWi.resolveInboundCarrierVisit();

		IPropagateVisibility propagateWiDelete = new IPropagateVisibility() {
			@Override
			public void propagate() {
				deleteUfv(inWi, cv);
			}
		};

		CarrierVisibilityContext visibilityContext = CarrierVisibilityContext.createContextForWiDelete(propagateWiDelete, cv, WiMoveKindEnum.VeslDisch);
		getCvM().propagateVisibility(visibilityContext);
	}

	/**
	 * Runs under a facility-scoped system user context and puts back the previously bound context
	 * in the finally block.
	 */
	private void deleteUfv(WorkInstruction inWi, CarrierVisit inCv) {
		UnitFacilityVisit ufv = inWi.getWiUfv();
		UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, ufv.getUfvFacility().getFcyGkey());
		TransactionParms tp = TransactionParms.getBoundParms();
		UserContext tempContext = tp.getUserContext();
		tp.setUserContext(userContext);
		try {
			UnitFacilityVisit newUfv = UnitFacilityVisit.hydrate(ufv.getUfvGkey());
			// Re-reads the UFV by its gkey and removes it from its unit's UFV set before deleting
			// it, so the unit's collection no longer holds the deleted entity. An audit row with
			// result UFV_DELETED is then written against the visit.
			newUfv.getUfvUnit().getUnitUfvSet().remove(newUfv);
			HibernateApi.getInstance().delete(newUfv);
			recordCarrierInventoryAudit(inWi, newUfv, inCv);
		} finally {
			tp.setUserContext(tempContext);
		}
	}

	private void recordCarrierInventoryAudit(WorkInstruction inWi, UnitFacilityVisit inUfv, CarrierVisit inCv) {
		CarrierInventoryAudit.recordCarrierInventoryAudit(inCv, inUfv, CarrierInventoryAuditResultEnum.UFV_DELETED);
	}

	@Override
	public String add(CarrierVisit inNewCv, @NotNull ShiftOrderEnum inShiftOrderEnum, CarrierVisit inTargetCv) throws BizViolation {
		return inShiftOrderEnum.add(inNewCv, inTargetCv);
	}

	@Override
	public String shift(@NotNull CarrierVisit inSelectedCv, @NotNull ShiftOrderEnum inShiftOrderEnum, @NotNull CarrierVisit inTargetCv, Date inEta, Date inEtd) throws BizViolation {
		// Both validations run before any field is written, so a BizViolation from the phase check
		// leaves the visit details untouched. The ETA and ETD are then set on the selected visit's
		// details, and only after that does the shift order reorder the visits.
		validateVisitPhaseForShiftOperation(inSelectedCv, inTargetCv, inShiftOrderEnum);

		validateEtaAndEtd(inTargetCv, inEta, inEtd, inShiftOrderEnum);
		VisitDetails visitDetails;
		visitDetails = inSelectedCv.getCvCvd();
		visitDetails.setFieldValue(ArgoField.CVD_E_T_A, inEta);
		visitDetails.setFieldValue(ArgoField.CVD_E_T_D, inEtd);
		return inShiftOrderEnum.shift(inSelectedCv, inTargetCv);
	}

	/**
	 * Validates the incoming ETA and ETD through the shift order.
	 *
	 * @param inCarrierVisit
	 * @param inEta
	 * @param inEtd
	 * @param inShiftOrderEnum
	 */
	private static void validateEtaAndEtd(@NotNull CarrierVisit inCarrierVisit, Date inEta, Date inEtd, ShiftOrderEnum inShiftOrderEnum) {
		// Skips validation when either date is missing, or when the target visit has no visit
		// details. Otherwise the shift order validates the new dates against the target's current
		// details.
		if (inEta == null || inEtd == null) {
			return;
		}
		//Find current visit details
		VisitDetails currentVesselVisitDetails = inCarrierVisit.getCvCvd();
		if (currentVesselVisitDetails == null) {
			return;
		}

		inShiftOrderEnum.validateEtaAndEtd(inCarrierVisit, currentVesselVisitDetails,inEta,inEtd);
	}

	/**
	 * Returns the carrier visibility manager bean.
	 *
	 * @return
	 */
	private static CarrierVisibilityManager getCvM() {
		// Looks the manager up from the bean registry on every call, so callbacks go through the
		// registered bean rather than through this instance directly.
		return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	}

	/**
	 * Propagates the work instruction creation to ufv visits
	 *
	 * @param inWi  - Work Instruction being created
	 */
	public void propagateWiCreate(@NotNull final WorkInstruction inWi) {
		// Nothing propagates for a WI without a UFV or one that is not planned. The inbound visit
		// must also be active and have a next visit, because load propagation derives a UFV on
		// that next visit.
		if (inWi.getWiUfv() == null || !inWi.isPlanned()) {
			LOGGER.warn("WI has no UFV or WI is not in planned state. Hence propagation will not happen.");
			return;
		}
		final CarrierVisit cv = inWi.resolveInboundCarrierVisit();
		if (cv != null && cv.isVisitPhaseActive()) {
			if (cv.getCvNextCv() == null) {
				LOGGER.warn("NextCv to the CurrentCv " + cv + " is null, returning without propagation.");
				return;
			}

			IPropagateVisibility propagateVisibility = new IPropagateVisibility() {
				public void propagate() {
					propagateWiCreate(inWi, cv);
				}
			};
			CarrierVisibilityContext visibilityContext =
					CarrierVisibilityContext.createContextForWiCreate(propagateVisibility, cv, inWi.getWiMoveKind());
			getCvM().propagateVisibility(visibilityContext);
		} else {
			LOGGER.warn("Carrier visit is null or not Active. Hence propagation will not happen.");
		}
	}

	/**
	 * Dispatches on move kind. A discharge clears visibility in successive visits, a load derives
	 * a UFV on the next visit at the WI's to-position, and a shift-on-board updates successive
	 * visits. Any other kind does nothing.
	 */
	private void propagateWiCreate(WorkInstruction inWi, CarrierVisit inCv) {
		if (inWi.isVesselDisch()) {
			propagateVesselDischarge(inWi);
		} else if (inWi.isVesselLoad()) { //Add visibility to OB
			//Derive the next UFV from the current WI
			inWi.getWiUfv().getUfvVisibility().deriveAndAddNextUfv(inWi.getWiToPosition(), inCv.getCvNextCv());
		} else if (inWi.isShiftOnboard()) {
			propagateShiftOnboard(inWi);
		}
	}

	/**
	 * Gated in three steps: the WI must be planned or complete, at least one of the moves or plans
	 * settings must be on, and then either the moves setting is on and the WI is complete, or the
	 * plans setting is on and the WI is a planned shift-on-board. For example, a planned discharge
	 * with only the plans setting on passes the first two checks but neither branch of the third,
	 * so nothing happens.
	 */
	public void propagateWiUpdate(@NotNull final WorkInstruction inWi) {

		if(isNotPlannedOrComplete(inWi)){
			return;
		}
		if(isNotMovesOrPlansOrPlanSave()){
			return;
		}
		if(isMovesAndWiComplete(inWi) || isWiPlannedAndShobAndPlansOrPlansSave(inWi)){
			final CarrierVisit cv = inWi.resolveInboundCarrierVisit();
			if (cv != null && cv.isVisitPhaseActive()) {
				IPropagateVisibility visibilityPropagate = new IPropagateVisibility() {
					@Override
					public void propagate() {

						// Unlike WI create, a load WI has no branch here, so an updated load does
						// not propagate.
						if (inWi.isVesselDisch()) {
							propagateVesselDischarge(inWi);
						} else if (inWi.isShiftOnboard()) {
							propagateShiftOnboard(inWi);
						}
					}
				};

				CarrierVisibilityContext visibilityContext =
						CarrierVisibilityContext.createContextForWiUpdate(visibilityPropagate, cv, inWi.getWiMoveKind());
				getCvM().propagateVisibility(visibilityContext);
			} else {
				LOGGER.warn("Carrier visit is null or not Active. Hence propagation will not happen.");
			}
		}

	}

	/**
	 * True only when the WI is neither planned nor move-complete.
	 */
	private static boolean isNotPlannedOrComplete(WorkInstruction inWi) {
		return !inWi.isPlanned() && !inWi.isWiMoveComplete();
	}

	/**
	 * True only when both the moves setting and the plans-or-plan-save setting are off.
	 */
	private static boolean isNotMovesOrPlansOrPlanSave() {
		return !CarrierVisibilitySetting.shouldPropagateMoves() && !CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave();
	}

	private static boolean isMovesAndWiComplete(WorkInstruction inWi) {
		return CarrierVisibilitySetting.shouldPropagateMoves() && inWi.isWiMoveComplete();
	}

	private static boolean isWiPlannedAndShobAndPlansOrPlansSave(WorkInstruction inWi) {
		return CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave() && inWi.isPlanned() && WiMoveKindEnum.ShiftOnBoard == inWi.getWiMoveKind();
	}

	/**
	 * To propagate the visibility to the next visits, if the WI got deleted.
	 *
	 * @param inBusEvent Event bus for WI.
	 */
	public void propagateWiDelete(IBusEvent inBusEvent) {
		// Reads everything from the event's field values rather than from a WorkInstruction. Only
		// vessel load, discharge and shift-on-board WIs that are not complete go further.
		if (!isVesselWi(inBusEvent)) {
			LOGGER.warn("WI is not Vessel related, returning without propagation");
			return;
		}
		if (isWorkInstructionCompleted(inBusEvent)) {
			LOGGER.warn("WI is completed, returning without propagation");
			return;
		}
		// A missing next-visit gkey or UFV gkey in the event throws a NullPointerException with
		// the given message. A gkey that no longer loads only logs a warning and returns.
		Long nextCvGkey = (Long) inBusEvent.getFieldValue(ArgoField.CV_NEXT_CV);
		Objects.requireNonNull(nextCvGkey, "cvGkey is required to propagate");
		CarrierVisit nextCv = (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, nextCvGkey);
		if (nextCv == null) {
			LOGGER.warn("NextCv is null, returning without propagation");
			return;
		}
		Long ufvGkey = (Long) inBusEvent.getFieldValue(InventoryField.UFV_GKEY);
		Objects.requireNonNull(ufvGkey, "ufvGkey is required to propagate");
		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
		if (ufv == null) {
			LOGGER.warn("UFV is null, returning without propagation");
			return;
		}
		propagateWiDelete(ufv, nextCv, inBusEvent);
	}

	private static boolean isVesselWi(IBusEvent inBusEvent) {
		WiMoveKindEnum inMoveKind = (WiMoveKindEnum) inBusEvent.getFieldValue(MovesField.WI_MOVE_KIND);
		// A null or any other move kind gives false.
		return WiMoveKindEnum.VeslLoad == inMoveKind || WiMoveKindEnum.VeslDisch == inMoveKind || WiMoveKindEnum.ShiftOnBoard == inMoveKind;
	}

	private static void propagateWiDelete(final UnitFacilityVisit inUfv, final CarrierVisit inNextCv, final IBusEvent inBusEvent) {
		// Without a position map in the event, this returns before either propagation pass,
		// including the generic-visit cleanup below.
		final LocPosition locPosition = getLocPositionFromEventBusMap(inBusEvent);
		if (locPosition == null) {
			return;
		}

		final WiMoveKindEnum inMoveKind = (WiMoveKindEnum) inBusEvent.getFieldValue(MovesField.WI_MOVE_KIND);
		// The first pass picks its action by the deleted WI's move kind, and runs in a WI-delete
		// context built from the event.
		IPropagateVisibility propagateVisibilityOnWiDelete = new IPropagateVisibility() {
			public void propagate() {
				if (WiMoveKindEnum.VeslLoad == inMoveKind) {
					propagateWiLoad(inUfv, inNextCv, locPosition);
				} else if (WiMoveKindEnum.VeslDisch == inMoveKind) {
					propagateWiDischarge(inUfv, inNextCv, locPosition);
				} else if (WiMoveKindEnum.ShiftOnBoard == inMoveKind) {
					propagateWiShiftOnBoard(inUfv, inNextCv, locPosition);
				}
			}
		};
		CarrierVisibilityContext visibilityContext =
				CarrierVisibilityContext.createContextForWiDelete(propagateVisibilityOnWiDelete, inBusEvent, inMoveKind);
		getCvM().propagateVisibilityOnWiDelete(visibilityContext);

		// A second, separate pass with its own audit context runs only when the UFV's outbound
		// visit is a generic one. It removes visibility from that visit, with the trigger set to
		// CARRIER_VISIT_DELETE.
		if (inUfv.getUfvObCv().isGenericCv()) {
			IPropagateVisibility propagateVisibilityCvDelete = new IPropagateVisibility() {
				@Override
				public void propagate() {
					inUfv.getUfvVisibility().removeVisibilityFromCurrentVisit(inUfv.getUfvObCv());
				}
			};
			CarrierVisibilityContext visibilityContextCvDelete =
					CarrierVisibilityContext.createContextForCvDelete(propagateVisibilityCvDelete, inBusEvent, CarrierInventoryAuditTriggerEnum.CARRIER_VISIT_DELETE);
			getCvM().propagateVisibilityOnWiDelete(visibilityContextCvDelete);
		}
	}

	private static void propagateWiLoad(UnitFacilityVisit inUfv, CarrierVisit inNextCv, LocPosition inLocPosition) {
		// With plan save on, an ADVISED UFV that has a position conflict is repositioned from the
		// previous visit's UFV instead of losing its visibility. The visit is found by hydrating
		// the deleted WI's position location gkey as a carrier visit. In every other case
		// visibility is removed from the successive visits, starting at the next visit.
		if(CarrierVisibilitySetting.shouldPropagatePlanSave() && inUfv.hasPositionConflict() && inUfv.getUfvVisitState() == UnitVisitStateEnum.ADVISED){
			CarrierVisit wiCv = CarrierVisit.hydrate(inLocPosition.getPosLocGkey());
			UnitFacilityVisit prevUfv = wiCv == null ? null : getPrevCvUfv(wiCv.findPreviousCv(), inUfv);
			resolveUfvPosConflict(prevUfv, inUfv);
		} else {
			inUfv.getUfvVisibility().removeVisibilityFromSuccessiveVisits(inNextCv);
		}
	}

	private static void propagateWiDischarge(UnitFacilityVisit inUfv, CarrierVisit inNextCv, LocPosition inLocPosition) {
		// Re-derives the UFV on the next visit at the deleted discharge's position and activates
		// it. This happens only when the UFV has no position conflict and still belongs to its
		// unit's UFV set.
		if (!inUfv.hasPositionConflict() && inUfv.getUfvUnit().getUnitUfvSet().contains(inUfv)) {
			inUfv.getUfvVisibility().deriveAndAddNextUfv(inLocPosition, inNextCv);
			setNextUfvToActive(inUfv, inNextCv);
		}
	}

	private static void propagateWiShiftOnBoard(UnitFacilityVisit inUfv, CarrierVisit inNextCv, LocPosition inLocPosition) {
		// Updates the successive visits back from the deleted shift's position, then activates the
		// next visit's UFV if the unit has none active.
		inUfv.getUfvVisibility().updateVisibilityInSuccessiveVisitsOnWiDelete(inNextCv, inLocPosition);
		setNextUfvToActive(inUfv, inNextCv);

	}

	/**
	 * Changes nothing when the unit already has an active UFV, or when there is no UFV for the
	 * given visit. Otherwise the UFV's visit state and the unit's active-UFV pointer are set
	 * together so they agree.
	 */
	private static void setNextUfvToActive(UnitFacilityVisit inUfvOnBoard, CarrierVisit inNextCv) {
		//If the unit has no active UFV, set the next CV's UFV to ACTIVE
		UnitFacilityVisit nextUfv = inUfvOnBoard.getUfvFromUfvSet(inNextCv);
		if (nextUfv != null && nextUfv.getUfvUnit().getUnitActiveUfv() == null) {
			nextUfv.setFieldValue(InvField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
			inUfvOnBoard.getUfvUnit().setUnitActiveUfv(nextUfv);
		}
	}

	@Nullable
	private static UnitFacilityVisit findPrevOnboardUfv(CarrierVisit inPrevCv, UnitFacilityVisit inUfv) {
		DomainQuery dq = QueryUtils
				.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT, inUfv.getUfvUnit().getUnitGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inPrevCv.getCvGkey()));
		dq.setScopingEnabled(false);

		return (UnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	@Nullable
	private static UnitFacilityVisit getPrevCvUfv(CarrierVisit inPrevCv, UnitFacilityVisit inUfv) {
		// Returns null without a previous visit or when that visit has no facility. The onboard
		// UFV is tried first, then a load-plan UFV. Any exception from either lookup is logged and
		// the method returns whatever was found before it, which may be null.
		if(inPrevCv != null){
			if (inPrevCv.getCvFacility() != null) {
				UnitFacilityVisit prevCvUfv = null;
				try {
					prevCvUfv = findPrevOnboardUfv(inPrevCv, inUfv);
					if (prevCvUfv == null)
						prevCvUfv = WorkInstruction.findPrevLoadPlanUfv(inPrevCv, inUfv);
				} catch (Exception ex) {
					LOGGER.error("Error getting prev CV's onboard items/load plan :" + ex);
				}
				return prevCvUfv;
			}
		}
		return null;
	}

	/**
	 * Returns without change when there is no previous UFV or its arrival visit has no next visit.
	 * Otherwise the conflicting UFV is moved to the next visit, keeping the previous UFV's arrival
	 * slot and orientation, and an audit row with UFV_POSITION_UPDATED is written. For example, a
	 * previous UFV arriving on visit A at some slot, with A's next visit B, puts the conflicting
	 * UFV on B at that same slot.
	 */
	private static void resolveUfvPosConflict(UnitFacilityVisit inUfv, UnitFacilityVisit inConflictUfv) {
		CarrierVisit cv = inUfv != null ? CarrierVisit.hydrate(inUfv.getUfvArrivePosition().getPosLocGkey()) : null;
		CarrierVisit nextCv = cv == null ? null : cv.getCvNextCv();
		if (nextCv == null) {
			return;
		}
		LocPosition posOnNextCv = LocPosition.createLocPosition(nextCv, inUfv.getUfvArrivePosition().getPosSlot(), inUfv.getUfvArrivePosition().getPosOrientation());
		inConflictUfv.updatePositionForArrivingUnit(posOnNextCv);

		CarrierInventoryAudit.recordCarrierInventoryAudit(nextCv,inConflictUfv,CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
	}

	/**
	 * Does nothing while the WI still has load-back plans. Once none remain, visibility in all
	 * successive visits is removed.
	 */
	protected static void propagateVesselDischarge(WorkInstruction inWi) {
		if (!inWi.hasNoMoreLoadBackPlans()) {
			return;
		}
		inWi.getWiUfv().getUfvVisibility().removeVisibilityFromSuccessiveVisits();
	}

	/**
	 * Same load-back guard as discharge. Successive visits are then updated from the
	 * shift-on-board WI.
	 */
	protected static void propagateShiftOnboard(WorkInstruction inWi) {
		if (!inWi.hasNoMoreLoadBackPlans()) {
			return;
		}
		inWi.getWiUfv().getUfvVisibility().updateVisibilityInSuccessiveVisits(inWi);
	}

	private static boolean isWorkInstructionCompleted(IBusEvent inIBusEvent) {
		WiMoveStageEnum moveStage = (WiMoveStageEnum) inIBusEvent.getFieldValue(MovesField.WI_MOVE_STAGE);
		WiMoveStageEnum moveConfirmedStage = (WiMoveStageEnum) inIBusEvent.getFieldValue(MovesField.WI_CONFIRMED_MOVE_STAGE);

		// Either the planned stage or the confirmed stage being COMPLETE counts as completed.
		return WiMoveStageEnum.COMPLETE == moveStage || WiMoveStageEnum.COMPLETE == moveConfirmedStage;
	}

	private static LocPosition getLocPositionFromEventBusMap(IBusEvent inBusEvent) {
		// Rebuilds a position from the event's raw map. Any key absent from the map leaves that
		// field null, and a missing map returns null.
		Map locPositionMap = (Map) inBusEvent.getFieldValue(MovesField.WI_POSITION);
		if (locPositionMap == null) {
			return null;
		}
		LocPosition locPosition = new LocPosition();
		LocTypeEnum locPosType = (LocTypeEnum) locPositionMap.get(MovesField.POS_LOC_TYPE);
		String locTypeId = (String) locPositionMap.get(MovesField.POS_LOC_ID);
		Long locGkey = (Long) locPositionMap.get(MovesField.POS_LOC_GKEY);
		String slot = (String) locPositionMap.get(MovesField.POS_SLOT);
		String orientation = (String) locPositionMap.get(MovesField.POS_ORIENTATION);
		String posName = (String) locPositionMap.get(ArgoField.POS_NAME);
		String slotOnCarriage = (String) locPositionMap.get(MovesField.POS_SLOT_ON_CARRIAGE);

		locPosition.setPosLocType(locPosType);
		locPosition.setPosLocId(locTypeId);
		locPosition.setPosLocGkey(locGkey);
		locPosition.setPosSlot(slot);
		locPosition.setPosOrientation(orientation);
		locPosition.setPosName(posName);
		locPosition.setPosSlotOnCarriage(slotOnCarriage);
		return locPosition;
	}

	/**
	 * Propagate Unit Load or Discharge
	 *
	 * @param inUfv
	 * @param inCv
	 */
	public void propagateUnitLoadDischarge(@NotNull final UnitFacilityVisit inUfv, final CarrierVisit inCv) {
		// Clears visibility in every successive visit of the UFV. The given visit is not
		// consulted.
		inUfv.getUfvVisibility().removeVisibilityFromSuccessiveVisits();
	}

	/**
	 * Revert the plans and clear the out bound visibility.
	 *
	 * @param inCv
	 */
	public void removeCvFromComplexRotation(@NotNull final CarrierVisit inCv) {
		// The order matters. Plans are reverted and onboard UFVs handled while the visit still
		// sits in the rotation. Move events are then moved by reading the visit's next-visit link,
		// so that step must come before the delink.
		revertPlans(inCv);
		deletingOnboardUfvs(inCv);
		dereferenceUfvsInYardFrom(inCv);
		moveCvMoveEventsToNextCv(inCv);
		inCv.deLinkVisitFromComplexRotation();
		removeCvFromEdiBatches(inCv);
	}

	private void removeCvFromEdiBatches(CarrierVisit inCarrierVisit) {
		ArgoEdiFacade argoEdiFacade = (ArgoEdiFacade) Roastery.getBean("argoEdiFacade");
		argoEdiFacade.removeCvFromEdiBatches(inCarrierVisit);
	}

	/**
	 * Returns without starting any propagation when no UFV gkeys are associated with the visit.
	 */
	private void deletingOnboardUfvs(CarrierVisit inVisit) {
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		final Serializable[] onBoardUfvGkeys = AbstractEcMessageHandler.getUnitFinder().findAllUfvGkeysAssociatedWithCv(inVisit);
		if (onBoardUfvGkeys == null || onBoardUfvGkeys.length == 0) {
			return;
		}

		IPropagateVisibility propagateVisibility = new IPropagateVisibility() {
			@Override
			public void propagate() {
				deleteOnBoardUfvs(onBoardUfvGkeys, inVisit);
			}
		};

		CarrierVisibilityContext visibilityContext =
				CarrierVisibilityContext.createContextForOnBoardUfvDeletion(propagateVisibility, inVisit);
		getCvM().propagateVisibility(visibilityContext);
	}

	private void deleteOnBoardUfvs(Serializable[] inOnBoardUfvs, CarrierVisit inCarrierVisit) {
        // Each batch of gkeys runs as one task in its own transaction. The pool size comes from
        // configuration for the current user context, and threads are named for the
        // complex-rotation delete.
        List<UfvDeleteWorkerTask> deleteUfvTaskList = getUfvDeleteTasklist(inOnBoardUfvs, inCarrierVisit);
        if (!deleteUfvTaskList.isEmpty()) {
            int threadPoolSize = (int) ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY_NUM_PARALLEL_JOBS.getValue(ContextHelper.getThreadUserContext());
            ThreadFactory threadFactory = new NamedThreadFactory(Executors.defaultThreadFactory(), "Delete Vessel In Complex Rotation");
            ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize, threadFactory);
            List<Future<UfvDeleteResult>> results = null;
            try {
                // invokeAll blocks until every task finishes and returns futures in task order. If
                // the wait is interrupted, the interrupt flag is restored and the method returns
                // before reading any results. The pool is shut down in every case.
                results = executorService.invokeAll(deleteUfvTaskList);
            } catch (InterruptedException inE) {
                LOGGER.error("Unexpected error occured : " + CarinaUtils.unwrap(inE));
                Thread.currentThread().interrupt();
                return;
            } finally {
                executorService.shutdown();
            }


            for (Future<UfvDeleteResult> future : results) {
                try {
                    UfvDeleteResult result = future.get();
                    MessageCollector mc = result._mc;
                    // A batch whose transaction reported errors is retried with the fallback
                    // below, in a new transaction, using the batch's captured security and user
                    // contexts. Batches that succeeded are not affected.
                    if (mc.hasError()) {
                        LOGGER.error("The future task has returned with error : " + mc.getMessages());
                        makeCurrentUfvAdviseNextUfvActive(result._securityContext, result._uc, result._ufvGkeys, result._cvGkey);
                    }
                } catch (InterruptedException inE) {
                    LOGGER.error("Unexpected error occured : " + CarinaUtils.unwrap(inE));
                } catch (ExecutionException inE) {
                    LOGGER.error("The execution of Future task has failed due to : " + CarinaUtils.unwrap(inE));
                }
            }
        }
	}


	/**
	 * Fallback for a failed batch, run in a new transaction. Each UFV that still exists and is
	 * ACTIVE becomes ADVISED, its unit loses its active UFV, and its declared inbound, actual
	 * inbound and outbound visits and its arrival position all point at the generic vessel visit.
	 * The UFV on the next inbound visit is then activated. UFVs that are missing or not active are
	 * left alone.
	 */
	private void makeCurrentUfvAdviseNextUfvActive(SecurityContext inSecurityContext, UserContext inUc, Serializable[] inUfvGkeys, final Serializable inCvGkey) {
		new PersistenceTemplate(inUc).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				validateUserContext(inUc, inSecurityContext);
				CarrierVisit inCv = CarrierVisit.hydrate(inCvGkey);
				CarrierVisit genericVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				LocPosition dummyPosition = LocPosition.createLocPosition(genericVisit, null, null);
				CarrierVisit nextInboundCv = getNextInboundCv(inCv);
				for(int i=0;i<inUfvGkeys.length;i++){
					UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkeys[i]);
					if (ufv != null && UnitVisitStateEnum.ACTIVE == ufv.getUfvVisitState()) {
						ufv.setFieldValue(InvField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);
						ufv.getUfvUnit().setUnitActiveUfv(null);
						ufv.getUfvUnit().updateDeclaredIbCv(genericVisit);
						ufv.setUfvActualIbCv(genericVisit);
						ufv.updateObCv(genericVisit);
						ufv.updateArrivePosition(dummyPosition);
						if (nextInboundCv != null) {
							setNextUfvToActive(ufv, nextInboundCv);
						}

					}
				}
			}
		});
	}

	/**
	 * Splits the gkeys into copies of at most the configured batch size, plus one final partial
	 * batch. For example, 25 gkeys with size 10 loop twice, giving [0,10) and [10,20), and 25 % 10
	 * = 5 adds [20,25), for three tasks. With 7 gkeys the loop does not run and one task covers
	 * [0,7). With 20 gkeys only the two full batches are made.
	 */
	private List<UfvDeleteWorkerTask> getUfvDeleteTasklist(Serializable[] inOnBoardUfvs, CarrierVisit inCarrierVisit) {
		int maxDeleteBatchSize = (int) ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY_BATCH_SIZE.getValue(ContextHelper.getThreadUserContext());
		CarrierVisit genericVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		LocPosition dummyPosition = LocPosition.createLocPosition(genericVisit, null, null);
		List<UfvDeleteWorkerTask> deleteUfvTaskList = new ArrayList<UfvDeleteWorkerTask>();
		Serializable cvGkey =  inCarrierVisit.getCvGkey();
		Serializable genCvGkey =  genericVisit.getCvGkey();

		int onBoardUfvSize = inOnBoardUfvs.length;
		int subArrayStartingLength = 0;
		for (int i = 0; i < (onBoardUfvSize / maxDeleteBatchSize); i++) {
			if ((onBoardUfvSize - subArrayStartingLength) < maxDeleteBatchSize) {
				maxDeleteBatchSize = onBoardUfvSize - subArrayStartingLength;
			}

			Serializable[] batchArray = Arrays.copyOfRange(inOnBoardUfvs, subArrayStartingLength, subArrayStartingLength + maxDeleteBatchSize);
			deleteUfvTaskList.add(new UfvDeleteWorkerTask(UserContext.getThreadUserContext(), batchArray, cvGkey, genCvGkey, dummyPosition));
			subArrayStartingLength = subArrayStartingLength + maxDeleteBatchSize;
		}

		int remainingSize = onBoardUfvSize % maxDeleteBatchSize;
		if (remainingSize > 0 || onBoardUfvSize < maxDeleteBatchSize) {
			Serializable[] batchArray = Arrays.copyOfRange(inOnBoardUfvs, subArrayStartingLength, subArrayStartingLength + remainingSize);
			deleteUfvTaskList.add(new UfvDeleteWorkerTask(UserContext.getThreadUserContext(), batchArray, cvGkey, genCvGkey, dummyPosition));
		}
		return deleteUfvTaskList;
	}


	/**
	 * Carries a batch's contexts and keys back to the caller along with the transaction's message
	 * collector, so a failed batch can be retried.
	 */
	private static class UfvDeleteResult {
		private SecurityContext _securityContext;
		private UserContext _uc;
		private Serializable[] _ufvGkeys;
		private Serializable _cvGkey;
		private MessageCollector _mc;

		private UfvDeleteResult(SecurityContext inSecurityContext, UserContext inUc, Serializable[] inUfvGkeys, Serializable inCvGkey, MessageCollector inMc) {
			_securityContext = inSecurityContext;
			_uc = inUc;
			_ufvGkeys = inUfvGkeys;
			_cvGkey = inCvGkey;
			_mc = inMc;
		}
	}

	/**
	 * The security context is captured when the task is built on the calling thread. Spring's
	 * holder is thread-bound by default, so a pool thread without authentication installs this
	 * captured context before doing any work.
	 */
	private static class UfvDeleteWorkerTask implements Callable<UfvDeleteResult> {
		private SecurityContext _securityContext = SecurityContextHolder.getContext();
		private UserContext _uc;
		private Serializable[] _ufvGkeys;
		private Serializable _cvGkey;
		private Serializable _genCvGkey;
		private LocPosition _dummyPosition;

		private UfvDeleteWorkerTask(UserContext inUserContext, Serializable[] inUfvGkeys, Serializable inCvGkey, Serializable inGenCvGkey, LocPosition inDummyPosition) {
			_uc = inUserContext;
			_ufvGkeys = inUfvGkeys;
			_cvGkey = inCvGkey;
			_genCvGkey = inGenCvGkey;
			_dummyPosition = inDummyPosition;
		}

		@Override
		public UfvDeleteResult call() {
			MessageCollector mc = new PersistenceTemplate(_uc).invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					validateUserContext(_uc, _securityContext);
					// Each task re-hydrates the visits inside its own transaction from the gkeys.
					// The next inbound visit is resolved once per batch. UFVs already gone are
					// logged and skipped.
					CarrierVisit cv = CarrierVisit.hydrate(_cvGkey);
					CarrierVisit genCv = CarrierVisit.hydrate(_genCvGkey);
					CarrierVisit nextInboundCv = getNextInboundCv(cv);
					for (int i = 0; i < _ufvGkeys.length; i++) {
						UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, _ufvGkeys[i]);
						if (ufv != null) {
							deleteUfv(ufv, cv, nextInboundCv, genCv, _dummyPosition);
						} else {
							LOGGER.info(" The Ufv with Gkey " + _ufvGkeys[i] + " has been deleted by another user");
						}
					}
				}
			});
			return new UfvDeleteResult(_securityContext, _uc, _ufvGkeys, _cvGkey, mc);
		}
	}

	/**
	 * Every UFV gets the generic visit as its unit's declared inbound visit. An ACTIVE UFV becomes
	 * ADVISED and hands activity to the next inbound visit's UFV. If the visit is still in the
	 * CREATED phase, or the UFV has no plan, all visibility is removed. Otherwise the UFV is kept
	 * and pointed at the generic visit with a position-less location that keeps the old position
	 * name.
	 */
	private static void deleteUfv(UnitFacilityVisit inUfv, CarrierVisit inCv, CarrierVisit inNextInboundCv, CarrierVisit inGenCv, LocPosition inDummyPosition) {
		Unit unit = inUfv.getUfvUnit();
		unit.updateDeclaredIbCv(inGenCv);
		if (UnitVisitStateEnum.ACTIVE.equals(inUfv.getUfvVisitState())) {
			inUfv.setFieldValue(InvField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);
			unit.setUnitActiveUfv(null);
			if (inNextInboundCv != null) {
				setNextUfvToActive(inUfv, inNextInboundCv);
			}
		}
		// set ob cv and position if ufv has plan, keeping the position name of the arrive position
		if (CarrierVisitPhaseEnum.CREATED == inCv.getCvVisitPhase() || !inUfv.hasPlan()) {
			inUfv.getUfvVisibility().removeVisibilityForVesselDelete();
		} else {
			inUfv.updateObCv(inGenCv);
			LocPosition position = LocPosition.createLocPosition(inGenCv, null, null);
			position.setPosName(inUfv.getUfvArrivePosition().getPosName());
			inUfv.updateArrivePosition(position);
		}
	}

	/**
	 * Installs the captured security context only when the current thread has no authentication,
	 * then returns the user context held by it. This cast requires a DefaultSecureContext. When
	 * authentication already exists, the given user context is returned unchanged.
	 */
	private static UserContext validateUserContext(UserContext inOutUserContext, SecurityContext inCarinaSecurity) {
		if (null == SecurityContextHolder.getContext().getAuthentication()) {
			SecurityContextHolder.setContext(inCarinaSecurity);
			return ((DefaultSecureContext) inCarinaSecurity).getUserContext();
		}
		return inOutUserContext;
	}

	/**
	 * Walks the next-visit chain until it finds a visit in the INBOUND phase, or null when there
	 * is none. For example, A→B(active)→C(inbound) from A gives C.
	 */
	private static CarrierVisit getNextInboundCv(CarrierVisit inCurrentCv) {
		CarrierVisit inNextCv = inCurrentCv.getCvNextCv();
		while (inNextCv != null && !(CarrierVisitPhaseEnum.INBOUND == inNextCv.getCvVisitPhase())) {
			inNextCv = inNextCv.getCvNextCv();
		}
		return inNextCv;
	}



	/**
	 * The thread-local audit is created before the callback runs and is removed in the finally
	 * block, even when the callback throws, so later work on the same thread does not see a stale
	 * audit.
	 */
	public void propagateVisibility(CarrierVisibilityContext inVisibilityContext) {
		try {
			CarrierInventoryAudit.createThreadCarrierInventoryAudit(inVisibilityContext);
			propagate(inVisibilityContext);
		} finally {
			InventoryCarrierVisibilityUtils.removeThreadLocalValue();
		}
	}

	/**
	 * Same as propagateVisibility, except the audit is created by the WI-delete variant.
	 */
	public void propagateVisibilityOnWiDelete(CarrierVisibilityContext inVisibilityContext) {
		try {
			CarrierInventoryAudit.createThreadCarrierInventoryAuditOnWiDelete(inVisibilityContext);
			propagate(inVisibilityContext);
		} finally {
			InventoryCarrierVisibilityUtils.removeThreadLocalValue();
		}
	}

	private void propagate(CarrierVisibilityContext inVisibilityContext) {
		inVisibilityContext.getPropagateVisibility().propagate();
	}

	/**
	 * Each reference to the visit is checked on its own and replaced by the generic vessel visit:
	 * the actual inbound, the actual or intended outbound, the routing's declared visit, and the
	 * unit's declared inbound. References to other visits stay as they are.
	 */
	private static void dereferenceUfvsInYardFrom(CarrierVisit inVisit) {
        List<UnitFacilityVisit> ufvsAssociatedWithCv = AbstractEcMessageHandler.getUnitFinder().findUfvsAssociatedWithCurrentCv(inVisit);
        if (ufvsAssociatedWithCv == null || ufvsAssociatedWithCv.isEmpty()) {
            return;
        }
        CarrierVisit genericVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Unit unit;
        for (UnitFacilityVisit ufvOnYard : ufvsAssociatedWithCv) {
            unit = ufvOnYard.getUfvUnit();
            if (inVisit.equals(ufvOnYard.getUfvActualIbCv())) {
                ufvOnYard.updateActualIbCv(genericVisit);
            }
            if (inVisit.equals(ufvOnYard.getUfvActualObCv())) {
                ufvOnYard.updateObCv(genericVisit);
            }
            if (inVisit.equals(ufvOnYard.getUfvIntendedObCv())) {
                ufvOnYard.updateObCv(genericVisit);
            }
            if (inVisit.equals(unit.getUnitRouting().getRtgDeclaredCv())) {
                unit.getUnitRouting().setRtgDeclaredCv(genericVisit);
            }
            if (inVisit.equals(ufvOnYard.getUfvUnit().getUnitDeclaredIbCv())) {
                ufvOnYard.getUfvUnit().updateDeclaredIbCv(genericVisit);
            }
        }
	}

	/**
	 * Does nothing without a next visit. Otherwise every move event recorded against this visit is
	 * re-pointed to the next one, with scoping turned off.
	 */
	private static void moveCvMoveEventsToNextCv(final CarrierVisit inCv) {
		CarrierVisit cvNextCv = inCv.getCvNextCv();
		if (cvNextCv == null) {
			return;
		}
		DomainQuery dq = QueryUtils
				.createDomainQuery("MoveEvent")
				.addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_CARRIER, inCv.getCvGkey()));
		dq.setScopingEnabled(false);
		List<MoveEvent> mveEvntList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		for (MoveEvent mve : mveEvntList) {
			mve.updateMoveCarrier(cvNextCv);
		}
	}

	private static void revertPlans(CarrierVisit inCarrierVisit){
		// Selects planned vessel load, discharge and shift-on-board WIs that belong either to a
		// UFV whose unit was last known at this visit, or whose position location gkey is this
		// visit.
		DomainQuery dq = QueryUtils.createDomainQuery(WorkInstruction.class.getSimpleName()).
				addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED)).
				addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_KIND, new WiMoveKindEnum[]{WiMoveKindEnum.VeslLoad, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.ShiftOnBoard}));
		DomainQuery dischDq = QueryUtils.createDomainQuery(UnitFacilityVisit.class.getSimpleName()).
				addDqPredicate(PredicateFactory.eq(InventoryCompoundField.UNIT_LAST_KNOWN_LOC_GKEY, inCarrierVisit.getCvGkey()));
		dq.addDqPredicate(PredicateFactoryBase.disjunction().
				add(PredicateFactoryBase.subQueryIn(dischDq, MovesCompoundField.WI_UYV_UFV)).
				add(PredicateFactory.eq(MovesCompoundField.WI_POS_GKEY, inCarrierVisit.getCvGkey()))
		);
		Serializable[] wiGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		if (wiGkeys.length == 0) {
			return;
		}
		WorkInstruction wi;
		UnitFacilityVisit ufv;
		Routing rtg;
		CarrierVisit genericVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		// Before each WI is deleted, its UFV's outbound visit and its unit's declared inbound
		// visit are set to the generic visit. The routing's declared visit is changed too, but
		// only when it is set and is not already generic.
		for(Serializable wiGkey:wiGkeys) {
			wi = WorkInstruction.hydrate(wiGkey);
			ufv = wi != null ? wi.getWiUfv() : null;
			if (ufv != null) {
				ufv.updateObCv(genericVisit);
				rtg = ufv.getUfvUnit().getUnitRouting();
				if (rtg != null && rtg.getRtgDeclaredCv() != null && !rtg.getRtgDeclaredCv().isGenericCv()) {
					rtg.setRtgDeclaredCv(genericVisit);
				}
				ufv.getUfvUnit().updateDeclaredIbCv(genericVisit);
			}
			HibernateApi.getInstance().delete(wi);
		}
	}

    public static void validateVisitPhaseForShiftOperation(@NotNull final CarrierVisit inSelectedCv, @NotNull final  CarrierVisit inTargetCv, ShiftOrderEnum inShiftOrderEnum) throws BizViolation {

		CarrierVisit headCv ;
		CarrierVisit tailCv;

		// For BEFORE the target is treated as the head and the selected visit as the tail. For any
		// other order, the selected visit is the head. The shift is allowed only when the head has
		// successive inbound visits up to the tail, and otherwise a BizViolation with the
		// invalid-visit-phase key is thrown.
		if (ShiftOrderEnum.BEFORE == inShiftOrderEnum ) {
			headCv = inTargetCv;
			tailCv = inSelectedCv;

		}
		else {
			headCv = inSelectedCv;
			tailCv = inTargetCv;
		}
		boolean isShiftAllowed = headCv.hasSuccessiveVisitsInbound(tailCv);

		if(!isShiftAllowed){
			throw  BizViolation.create(InventoryPropertyKeys.INVALID_VISIT_PHASE_FOR_SHIFT_VISIT,null);
		}

	}


	@Override
	public void propagateFailedUfvs(Serializable[] inInvAuditPrimaryGkeys) {
		// Delegates the retry of failed UFVs, identified by carrier inventory audit gkeys, to the
		// multi-facility rotation manager.
		MultiFacilityCarrierVisitRotationManager.propagateFailedUfvs(inInvAuditPrimaryGkeys);
	}

}
