/*
 * Checks and records unit moves onto outbound carriers and off inbound carriers. It also builds
 * bento messages that hand vessel discharge, vessel load, shift-on-board, rail discharge and rail
 * load requests to the injected IEcHandler. The direct paths, loadUnitToOutboundVisit and
 * dischargeUnitFromInboundVisit, collect BizViolations into one chain and throw it before any
 * state changes; only then do they update the carrier visit phase, move the UnitFacilityVisit and
 * optionally propagate carrier visibility. The message paths build an EcEvent node whose scope is
 * operator/complex/facility taken from the thread context, write it into a Message, send it
 * through the handler and read back an integer result, where a negative or missing code becomes a
 * BizViolation. Vessel loads first run HcLoadValidator for each unit; hcLoadPerformedByN4 then
 * chooses between the in-process UnitHandler and the handler round trip, and TBD units flagged for
 * merge are marked pending delete after success.
 */
package com.talbero.inventory.business.units;

import com.google.common.base.Strings;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.vessel.IVesselVisitDetails;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.IUnitLoadDischarge;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.bento.BentoUtils;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.handler.UnitHandler;
import com.talbero.inventory.business.units.handler.UnitHandlerUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.xpsmessage.IXpsMessageContext;
import com.talbero.xpscache.xpsmessage.IXpsMessageContextFactory;
import com.talbero.xpscache.xpsmessage.XpsMessageTask;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles load and discharge of units to or from a carrier visit.
 */
public class UnitLoadDischarge implements IUnitLoadDischarge {
	/**
	 * Handler given at construction. Every message path (vessel discharge, vessel load, rail
	 * discharge, rail load and the load position request) sends its bento Message through it. It
	 * is the only instance state the class holds, so the same object can serve several calls in a
	 * row.
	 */
	private IEcHandler _ecHandler;

	public UnitLoadDischarge(@NotNull IEcHandler inEcHandler) {
		_ecHandler = inEcHandler;
	}

	/**
	 * @param inUfv
	 * @param inLocation
	 * @param inMoveInfo
	 * @param inSlot
	 * @param inOrientation
	 * @throws BizViolation
	 */
	@Override
	public void loadUnitToOutboundVisit(UnitFacilityVisit inUfv, ILocation inLocation, MoveInfoBean inMoveInfo,
	                                    String inSlot, String inOrientation) throws BizViolation {
		// Delegates with inAttachChassis false and inAllowNullSlot false, so the move-to or
		// shift-to slot check still runs when inSlot is null.
		loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, inSlot, inOrientation, false);
	}

	/**
	 * @param inUfv
	 * @param inLocation
	 * @param inMoveInfo
	 * @param inSlot
	 * @param inOrientation
	 * @param inAttachChassis
	 */
	@Override
	public void loadUnitToOutboundVisit(UnitFacilityVisit inUfv,
	                                    ILocation inLocation,
	                                    MoveInfoBean inMoveInfo,
	                                    String inSlot,
	                                    String inOrientation,
	                                    Boolean inAttachChassis) throws BizViolation {
		// Passes inAllowNullSlot false, so a null inSlot does not skip the location's slot check.
		loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, inSlot, inOrientation, inAttachChassis, false);
	}

	/**
	 * Loads the unit without a slot; the slot check is skipped when no slot is given.
	 *
	 * @param inUfv
	 * @param inLocation
	 * @param inMoveInfo
	 * @param inAttachChassis
	 * @throws BizViolation
	 */
	@Override
	public void loadUnitToOutboundVisit(UnitFacilityVisit inUfv,
	                                    ILocation inLocation,
	                                    MoveInfoBean inMoveInfo,
	                                    Boolean inAttachChassis) throws BizViolation {
		// Slot and orientation are null here, so the new position is built from the location
		// alone. Because inAllowNullSlot is true, neither verifyMoveToAllowed nor
		// verifyShiftToAllowed is called.
		loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, null, null, inAttachChassis, true);
	}

	/**
	 * @param inUfv
	 * @param inLocation
	 * @param inMoveInfo
	 * @param inSlot
	 * @param inOrientation
	 * @param inAttachChassis
	 * @param inAllowNullSlot
	 * @throws BizViolation
	 */
	private static void loadUnitToOutboundVisit(UnitFacilityVisit inUfv,
	                                            ILocation inLocation,
	                                            MoveInfoBean inMoveInfo,
	                                            String inSlot,
	                                            String inOrientation,
	                                            Boolean inAttachChassis,
	                                            Boolean inAllowNullSlot) throws BizViolation {
		// Violations are chained: each BizViolation.create receives the previous bv, so every
		// failed preliminary check is reported together when the chain is thrown.
		BizViolation bv = null;
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		boolean isShiftOnSameCarrier = false;

		// The target position is built before the event type is chosen. Whether this is a shift
		// depends on comparing its location id with the unit's current position.
		LocPosition newPos = LocPosition.createLocPosition(inLocation, inSlot, inOrientation);
		LocPosition currentPos = inUfv.getUfvLastKnownPosition();
		// Handle a shift on the same carrier
		if (currentPos.isCarrierPosition() &&
		    newPos.isCarrierPosition() &&
		    currentPos.getPosLocId().equals(newPos.getPosLocId())) {
			// Example: a unit in a slot of vessel visit V1 moved to another slot of V1 is a shift.
			// A unit on a railcar moved to a vessel is not, because the two location ids differ.
			isShiftOnSameCarrier = true;
		}

		// Resolve event and run preliminary checks
		LocTypeEnum carrierType = inLocation.getLocType();
		// A same-carrier shift takes priority over the carrier type. Train and railcar give
		// UNIT_RAMP, vessel gives UNIT_LOAD and truck gives UNIT_DELIVER. Any other location type,
		// including a yard, fails at once with a BizFailure instead of adding to the chain.
		IEventType eventType;
		if (isShiftOnSameCarrier) {
			eventType = EventEnum.UNIT_SHIFT_ON_CARRIER;
		} else if (LocTypeEnum.TRAIN.equals(carrierType) ||
		           LocTypeEnum.RAILCAR.equals(carrierType)) {
			eventType = EventEnum.UNIT_RAMP;
		} else if (LocTypeEnum.VESSEL.equals(carrierType)) {
			eventType = EventEnum.UNIT_LOAD;
		} else if (LocTypeEnum.TRUCK.equals(carrierType)) {
			eventType = EventEnum.UNIT_DELIVER;
		} else {
			throw BizFailure.create("invalid location for load event for " + inUfv + " : " + inLocation);
		}
		Unit unit = inUfv.getUfvUnit();
		String unitId = unit.getHumanReadableKey();
		// An inactive unit is recorded but does not stop the remaining checks, so the thrown chain
		// can hold several messages at once.
		if (!unit.isActive()) {
			bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
		}

		// Adds a violation when this facility visit is not the one the unit currently has active.
		bv = isUnitHasActiveUfv(inUfv, bv, unit, unitId);

		// Outside a shift, the unit must either sit in the yard or be in transit state S30_ECIN. A
		// unit whose last known position is, for example, on a truck or on another vessel gets
		// UNITS_CAN_ONLY_LOAD_FROM_YARD.
		if (!isShiftOnSameCarrier &&
		    !LocTypeEnum.YARD.equals(inUfv.getUfvLastKnownPosition().getPosLocType()) &&
		    !UfvTransitStateEnum.S30_ECIN.equals(inUfv.getUfvTransitState())) {
			bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_LOAD_FROM_YARD, bv, unitId);
		}

		// The collected chain is thrown before the services check, so verifyEventAllowed only sees
		// units that passed the basic checks.
		if (bv != null) throw bv;

		// Rules configured for this event type can still veto the move. bv can be reused here
		// because it was null to reach this point.
		bv = srvcMgr.verifyEventAllowed(eventType, unit);
		if (bv != null) throw bv;

		// The slot check runs when a slot is given or when a null slot is not allowed. For a
		// shift, the current carrier location's verifyShiftToAllowed is asked instead of the
		// target's verifyMoveToAllowed, since the unit stays on that carrier.
		if (inSlot != null || !inAllowNullSlot) {
			if (!isShiftOnSameCarrier) {
				inLocation.verifyMoveToAllowed(inUfv, inSlot);
			} else {
				currentPos.getLocation().verifyShiftToAllowed(inUfv, inSlot);
			}
		}
		// The outbound carrier visit comes from the target location. A location without one cannot
		// take a load and fails with a BizFailure before any phase or position change.
		CarrierVisit cv = inLocation.getOutboundCv();
		if (cv == null) {
			throw BizFailure.create("can't load " + inUfv + " to " + inLocation + " because there is no CV associated.");
		}

		// Only vessel loads of STORAGE units go through the vessel manager's storage-load
		// validation. The first SEVERE message in the returned collector becomes the thrown
		// violation.
		if (EventEnum.UNIT_LOAD.equals(eventType) && UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) {
			ArgoVesselManager avm = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
			MessageCollector mc = avm.validateStorageUnitLoad(unitId, cv, ContextHelper.getThreadUserContext());
			if (mc.hasError())
				throw BizViolation.create((UserMessage) mc.getMessages(MessageLevel.SEVERE).get(0));
		}

		//Trucks go to ARRIVED, other carriers to WORKING.
		if (LocTypeEnum.TRUCK.equals(cv.getLocType())) {
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
		} else {
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
		}

		// The move comes after all checks and the phase update, so a violation above leaves the
		// unit where it was.
		// A load puts the unit on the carrier it leaves with, whatever carrier it was declared for.
		if (!isShiftOnSameCarrier) {
			// On a shift the actual outbound carrier visit is left as it is, since the unit stays
			// on the same carrier.
			inUfv.setUfvActualObCv(cv);
		}
		// The visibility callback below reads getUfvLastKnownPosition, so it has to run after this
		// move to see the new carrier position.
		inUfv.move(newPos, inMoveInfo, inAttachChassis);

		// Propagation is wrapped in a callback, so the CarrierVisibilityManager runs the
		// derivation of the unit's next facility visit inside the vessel-load context built for
		// this carrier visit.
		if (CarrierVisibilitySetting.shouldPropagate()) {
			IPropagateVisibility propagateVisibility = new IPropagateVisibility() {
				@Override
				public void propagate() {
					inUfv.getUfvVisibility().deriveAndAddNextUfv(inUfv.getUfvLastKnownPosition());
				}
			};
			CarrierVisibilityManager visibilityManager =
					(CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
			//Construct carrier visibility context.
			CarrierVisibilityContext visibilityContext =
					CarrierVisibilityContext.createContextForVesselLoadUI(propagateVisibility, cv);
			visibilityManager.propagateVisibility(visibilityContext);
		}
	}

	/**
	 * @param inUfv
	 * @param inCvd
	 * @param inMoveInfo
	 * @param inYardSlot
	 * @param inOrientation
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
	                                          VisitDetails inCvd,
	                                          MoveInfoBean inMoveInfo,
	                                          String inYardSlot,
	                                          String inOrientation) throws BizViolation {
		// Delegates with inInsistOnValidBin true, so the yard position requires a valid bin unless
		// the slot is the phony yard slot.
		dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation, true);
	}

	/**
	 * @param inUfv
	 * @param inCvd
	 * @param inMoveInfo
	 * @param inYardSlot
	 * @param inOrientation
	 * @param inInsistOnValidBin
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
	                                          VisitDetails inCvd,
	                                          MoveInfoBean inMoveInfo,
	                                          String inYardSlot,
	                                          String inOrientation,
	                                          boolean inInsistOnValidBin) throws BizViolation {
		// Passes no arrive position, so the unit's last known position is not replaced before the
		// yard move.
		dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation, inInsistOnValidBin, null);
	}

	/**
	 * @param inUfv
	 * @param inCvd
	 * @param inMoveInfo
	 * @param inYardSlot
	 * @param inOrientation
	 * @param inInsistOnValidBin
	 * @param inArrivedPos - Arrive position for train or vessel
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
	                                          VisitDetails inCvd,
	                                          MoveInfoBean inMoveInfo,
	                                          String inYardSlot,
	                                          String inOrientation,
	                                          boolean inInsistOnValidBin,
	                                          String inArrivedPos) throws BizViolation {
		// inIsActivity false keeps the source-location and carrier-mismatch checks as hard
		// failures.
		dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation,
				inInsistOnValidBin, inArrivedPos, false);
	}

	/**
	 * @param inUfv
	 * @param inCvd
	 * @param inMoveInfo
	 * @param inYardSlot
	 * @param inOrientation
	 * @param inInsistOnValidBin
	 * @param inArrivedPos
	 * @param inIsActivity - if TRUE, the source location and inbound carrier checks do not fail the discharge
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
	                                          VisitDetails inCvd,
	                                          MoveInfoBean inMoveInfo,
	                                          String inYardSlot,
	                                          String inOrientation,
	                                          boolean inInsistOnValidBin,
	                                          String inArrivedPos,
	                                          boolean inIsActivity) throws BizViolation {
		// As on the load path, violations are chained in bv and thrown together once all
		// preliminary checks have run.
		BizViolation bv = null;

		// Resolve event and run preliminary checks
		Unit unit = inUfv.getUfvUnit();
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// The event is chosen from the unit's current position, not from inCvd. Each event type is
		// resolved through ServicesManager by its key, and every position that is neither rail nor
		// a breakbulk truck move falls through to UNIT_DISCH.
		IEventType eventType;
		// Rail discharges are deramps, breakbulk truck moves are receives
		if (LocTypeEnum.RAILCAR.equals(inUfv.getUfvLastKnownPosition().getPosLocType()) ||
		    LocTypeEnum.TRAIN.equals(inUfv.getUfvLastKnownPosition().getPosLocType())) {
			eventType = srvcMgr.getEventType(EventEnum.UNIT_DERAMP.getKey());
		} else if (unit.isBreakBulkTruckMove(inUfv.getUfvLastKnownPosition())) {
			eventType = srvcMgr.getEventType(EventEnum.UNIT_RECEIVE.getKey());
		} else {
			eventType = srvcMgr.getEventType(EventEnum.UNIT_DISCH.getKey());
		}
		String unitId = unit.getHumanReadableKey();
		if (!unit.isActive()) {
			bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
		}

		bv = isUnitHasActiveUfv(inUfv, bv, unit, unitId);
		LocPosition unitPos = inUfv.getUfvLastKnownPosition();

		// Allowed sources are vessel, railcar, train or a breakbulk truck move. A unit already in
		// the yard, for example, only passes this check when inIsActivity is true.
		if(!LocTypeEnum.VESSEL.equals(unitPos.getPosLocType()) && !LocTypeEnum.RAILCAR.equals(unitPos.getPosLocType())
				&& !unit.isBreakBulkTruckMove(unitPos) && !LocTypeEnum.TRAIN.equals(unitPos.getPosLocType()) && !inIsActivity){
			bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN, bv, unitId);
		}

        //We check to see if the unit matches the inbound CV before continuing.
		CarrierVisit cv = inCvd != null ? inCvd.getInboundCv() : null;
		// The carrier match check is skipped when inCvd is null, when the position has no
		// resolvable inbound visit, or when that inbound visit is generic.
		CarrierVisit inboundCarrierVisit = unitPos.resolveInboundCarrierVisit();
		if (cv != null && inboundCarrierVisit != null && !inboundCarrierVisit.isGenericCv()) {
			//For a railcar the given carrier may also match the outbound visit
			boolean cvMatches = LocTypeEnum.RAILCAR.equals(unitPos.getPosLocType()) ?
			                    cv.equals(inboundCarrierVisit) || cv.equals(unitPos.resolveOutboundCarrierVisit()) :
			                    cv.equals(inboundCarrierVisit);
			// Example: a railcar unit with inbound train visit T1 and outbound T2 passes with cv
			// T2. A vessel unit with inbound V1 fails with cv V2 unless inIsActivity is true.
			if (!cvMatches && !inIsActivity) {
				bv = BizViolation.create(InventoryPropertyKeys.UNIT_CANNOT_DISCH_FROM_MISMATCH_CARRIER, bv, unitId, cv.getCvId());
			}
		}
		// For a THROUGH unit coming off a vessel, discharging at this facility is a violation when
		// its first POD differs from the facility's routing point and its restow type is NONE.
		// ObjectUtils.equals treats two nulls as equal, so a missing POD at a facility without a
		// routing point passes.
		if (LocTypeEnum.VESSEL.equals(unitPos.getPosLocType())) {
			RoutingPoint pod = unit.getUnitRouting().getRtgPOD1();
			RoutingPoint currentFcyRoutingPoint = inUfv.getUfvFacility().getFcyRoutingPoint();
			if (UnitCategoryEnum.THROUGH.equals(unit.getUnitCategory()) &&
			    !ObjectUtils.equals(pod, currentFcyRoutingPoint) &&
			    RestowTypeEnum.NONE.equals(inUfv.getUfvRestowType())) {
				bv = BizViolation.create(InventoryPropertyKeys.UNITS__DISCHARGE_PORT_MISMATCH_POD, bv, unitId, pod, currentFcyRoutingPoint);
			}
		}

		// Nothing has been changed yet at this point, so a thrown chain leaves the unit and
		// carrier visit untouched.
		if (bv != null) throw bv;

		// Validate that the move is allowed
		bv = srvcMgr.verifyEventAllowed(eventType, unit);
		// verifyEventAllowed runs only once the collected chain is clear, followed by the
		// visit-level verifyDischargeAllowed, which may throw on its own.
		if (bv != null) throw bv;

		// With null inCvd there is no visit-level check, and cv is null, so the phase update below
		// is skipped as well.
		if (inCvd != null)
			inCvd.verifyDischargeAllowed(inUfv);

		//Move the inbound carrier visit to WORKING unless it is complete; record a phase event for vessels.
		if (cv != null && !unit.isBreakBulkTruckMove(inUfv.getUfvLastKnownPosition())
		                               && !CarrierVisitPhaseEnum.COMPLETE.equals(cv.getCvVisitPhase())) {
			// The old phase is captured before the update, so the field change records both old
			// and new values. A PHASE_VV event is written only when the visit was not already
			// WORKING.
			FieldChanges vvChanges = new  FieldChanges();
			CarrierVisitPhaseEnum carrierVisitPhaseEnum = cv.getCvVisitPhase();
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			if (!CarrierVisitPhaseEnum.WORKING.equals(carrierVisitPhaseEnum)) {
				FieldChange cvPhaseFC = new FieldChange(ArgoField.CV_VISIT_PHASE, carrierVisitPhaseEnum, CarrierVisitPhaseEnum.WORKING);
				vvChanges.setFieldChange(cvPhaseFC);
				ArgoVesselManager argoVesselManager = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
				if (LocTypeEnum.VESSEL.equals(cv.getLocType())) {
					IVesselVisitDetails vvd = argoVesselManager.getVesselVisitDetails(cv);
					vvd.recordEvent(EventEnum.PHASE_VV, null, null, null,
							argoVesselManager.getVesselVisitDetails(cv), vvChanges);
				}
			}

		}

		// Partially discharge the unit if need be
		if ("-".equals(inYardSlot)) {
			// A yard slot of exactly "-" stops after doPartialDischarge. No yard position, arrive
			// position, power flag or visibility change is made for it.
			inUfv.doPartialDischarge();
		} else {
			// The yard comes from the thread context. When the thread has no yard and its data
			// source key starts with EDI, the active yard of the unit's facility is used instead.
			Yard yard = ContextHelper.getThreadYard();
			//handle EDI transactions with Edi data_source and no threadYard
			if (yard == null && ContextHelper.getThreadDataSource().getKey().startsWith ("EDI")){//use the Facility associated with the
				//unit to populate yard information
				yard = inUfv.getUfvFacility().getActiveYard();
			}

			//Record the arrive position when one is given
			if (inArrivedPos != null) {
				// The given arrive position, built against the inbound carrier visit, is stored
				// both as the arrive position and as the last known position, so the yard move
				// below starts from that carrier slot.
				inUfv.updateArrivePosition(LocPosition.createLocPosition(cv, inArrivedPos, inOrientation));
				inUfv.setUfvLastKnownPosition(LocPosition.createLocPosition(cv, inArrivedPos, inOrientation));
			}

			// Otherwise move the unit to its yard position
			LocPosition pos;
			// The phony yard slot never insists on a valid bin; any other slot follows
			// inInsistOnValidBin.
			if (LocPosition.getPhonyYardSlotId().equals(inYardSlot)){
				pos = LocPosition.createYardPosition(yard, inYardSlot, inOrientation, unit.getBasicLength(), Boolean.FALSE);
			} else
				pos = LocPosition.createYardPosition(yard, inYardSlot, inOrientation, unit.getBasicLength(), inInsistOnValidBin);

			// Both Boolean flags are FALSE here, unlike the load path, which passes its chassis
			// flag through.
			inUfv.move(pos, inMoveInfo, Boolean.FALSE, Boolean.FALSE);

			// A unit that requires power is flagged to be powered once it reaches its yard
			// position.
			if (unit.getUnitRequiresPower()) {
				unit.updateWantPowered(Boolean.TRUE);
			}

			// The callback removes the unit's visibility from later visits, the reverse of the
			// load path, which derives and adds the next visit.
			if (CarrierVisibilitySetting.shouldPropagate()) {
				// Remove the unit's visibility from successive visits.
				IPropagateVisibility propagateVisibility = new IPropagateVisibility() {
					@Override
					public void propagate() {
						inUfv.getUfvVisibility().removeVisibilityFromSuccessiveVisits();
					}
				};
				//Construct carrier visibility context.
				CarrierVisibilityContext visibilityContext =
						CarrierVisibilityContext.createContextForVesselDischargeUI(propagateVisibility, cv);
				CarrierVisibilityManager visibilityManager =
						(CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				//Update unit visibility in successive carrier.
				visibilityManager.propagateVisibility(visibilityContext);
			}
		}
	}

	/**
	 * Adds a violation when the given visit is not the unit's active facility visit.
	 *
	 * @param inUfv
	 * @param inBv
	 * @param inUnit
	 * @param inUnitId
	 * @return the violation chain, extended if the visit is not active
	 */
	private static BizViolation isUnitHasActiveUfv(UnitFacilityVisit inUfv, BizViolation inBv,
												   Unit inUnit, String inUnitId) {
		// Compares against the unit's visit that is active now. Any other visit of the unit, such
		// as an earlier one or one at another facility, adds UNITS_NOT_ACTIVE_IN_FACILITY with
		// this visit's facility id.
		if (!inUfv.equals(inUnit.getUnitActiveUfvNowActive())) {
			inBv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, inBv, inUnitId, inUfv.getUfvFacility().getFcyId());
		}
		return inBv;
	}

	/**
	 * Deprecated. Replaced by dischargeUnit().
	 *
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inDoorDirections
	 * @param inReplanCntrs
	 * @param inLanes
	 * @param inTier
	 * @param inChassis
	 * @param inLiftModeEnum
	 * @throws BizViolation
	 */
	@Override
	@Deprecated
	public void dischargeAndReplanUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, String[] inDoorDirections, Boolean[] inReplanCntrs
			, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation {

		// Passes inInvokedViaMannedFlow true, so the message carries the INVOKED_VIA_MANNED_FLOW
		// attribute.
		dischargeAndReplanUnitThruXPS(inCheShortName, inVvd, inDigits, inDoorDirections, inReplanCntrs, inLanes,
				inTier, inChassis, inLiftModeEnum, true);

	}

	/**
	 * Deprecated. Replaced by dischargeUnit().
	 *
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inDoorDirections
	 * @param inReplanCntrs
	 * @param inLanes
	 * @param inTier
	 * @param inChassis
	 * @param inLiftModeEnum
	 * @param inInvokedViaMannedFlow
	 * @throws BizViolation
	 */
	@Override
	@Deprecated
	public void dischargeAndReplanUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, String[] inDoorDirections,
											  Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis,
											  LiftModeEnum inLiftModeEnum, boolean inInvokedViaMannedFlow) throws BizViolation {
		// The single tier and chassis are copied into arrays sized by inDigits so every unit gets
		// the same value. A null tier or chassis leaves its array null, and each unit then gets an
		// empty string.
		int digitLength = inDigits.length;
		String[] tiers = null;
		String[] chassis = null;
		if(inTier != null){
			tiers = new String[digitLength];
			for(int i = 0; i < digitLength; i ++){
				tiers[i] = inTier;
			}
		}
		if(inChassis != null){
			chassis = new String[digitLength];
			for(int i = 0; i < digitLength; i ++){
				chassis[i] = inChassis;
			}
		}

		LogUtils.forceLogAtDebug(LOGGER, String.format("discharging %s with door direction of: %s",
				Arrays.toString(inDigits), Arrays.toString(inDoorDirections)));

		LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
				.setLiftModeEnum(inLiftModeEnum)
				.setInvokedViaMannedFlow(inInvokedViaMannedFlow);
		// The loop stops at the shortest of the digit, replan and lane arrays and of any non-null
		// chassis or door-direction array, so surplus entries are dropped. For example, three
		// digits with two lanes discharge only two units.
		for (int i = 0; i < inDigits.length && i < inReplanCntrs.length && i < inLanes.length &&
						(chassis == null || i < chassis.length) &&
						(inDoorDirections == null || i < inDoorDirections.length); i++) {

			String tier = tiers != null ? tiers[i] : "";
			// The slot is always empty on this path, so slot-on-carriage resolution is never
			// reached for these units.
			String slot = "";
			String aChassis = chassis != null ? chassis[i] : "";
			String doorDir = inDoorDirections != null ? inDoorDirections[i] : "";
			dischargeData.addUnit(new LoadDischargeUnitInfo(inDigits[i], inLanes[i])
					.setTier(tier)
					.setSlot(slot)
					.setChassis(aChassis)
					.setDoorDir(doorDir)
					.setReplan(inReplanCntrs[i]));
		}

		dischargeUnit(dischargeData);
	}

	/**
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inReplanCntrs
	 * @param inLanes
	 * @param inTier
	 * @param inChassis
	 * @param inLiftModeEnum
	 * @param inInvokedViaMannedFlow
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs,
							  String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum,
							  boolean inInvokedViaMannedFlow) throws BizViolation {
		// Same broadcast as in dischargeAndReplanUnitThruXPS: one tier and one chassis repeated
		// for each digit, with null kept as null. Slots are passed as null.
		int digitLength = inDigits.length;
		String[] tiers = null;
		String[] chassis = null;
		if(inTier != null){
			tiers = new String[digitLength];
			for(int i = 0; i < digitLength; i ++){
				tiers[i] = inTier;
			}
		}
		if(inChassis != null){
			chassis = new String[digitLength];
			for(int i = 0; i < digitLength; i ++){
				chassis[i] = inChassis;
			}
		}
		dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, null, tiers, chassis, inLiftModeEnum, inInvokedViaMannedFlow);
	}

	/**
	 * Deprecated. Replaced by dischargeUnit().
	 *
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inReplanCntrs
	 * @param inLanes
	 * @param inTier
	 * @param inChassis
	 * @param inLiftModeEnum
	 * @throws BizViolation
	 */
	@Override
	@Deprecated
	public void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs,
							  String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation {
		dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inTier, inChassis, inLiftModeEnum, true);
	}

	/**
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inReplanCntrs
	 * @param inLanes           For Apron, set lane value to null
	 * @param inSlots           To specify a particular slot other than the default slot to discharge. This parameter is optional.
	 * @param inTiers
	 * @param inChassis
	 * @param inLiftModeEnum
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs,
							  String[] inLanes, @Nullable String[] inSlots, String[] inTiers, String[] inChassis,
							  LiftModeEnum inLiftModeEnum,
							  boolean inInvokedViaMannedFlow) throws BizViolation {

		// Builds one LoadDischargeUnitInfo per index, bounded by the shortest array. Null tier,
		// slot or chassis arrays give empty strings, and no door direction is set on this path.
		LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
				.setLiftModeEnum(inLiftModeEnum)
				.setInvokedViaMannedFlow(inInvokedViaMannedFlow);
		for (int i = 0; i < inDigits.length && i < inReplanCntrs.length && i < inLanes.length &&
					   (inTiers == null || i < inTiers.length) &&
					   (inSlots == null || i < inSlots.length) &&
					   (inChassis == null || i < inChassis.length); i++) {
			String tier = inTiers != null ? inTiers[i] : "";
			String slot = inSlots != null ? inSlots[i] : "";
			String chassis = inChassis != null ? inChassis[i] : "";
			dischargeData.addUnit(new LoadDischargeUnitInfo(inDigits[i], inLanes[i])
					.setTier(tier)
					.setSlot(slot)
					.setChassis(chassis)
					.setReplan(inReplanCntrs[i]));
		}
		dischargeUnit(dischargeData);
	}

	/**
	 * Wrapper method for discharging a unit thru XPS.
	 * XPS server is informed of the discharge move and XPS will send RDT to hatchclerk executing the task to perform
	 *
	 * @param inDischargeData Discharge information
	 * @throws BizViolation
	 */
	@Override
	public void dischargeUnit(@NotNull LoadDischargeTransactionInfo inDischargeData) throws BizViolation {

		// With no yard in the thread context, the discharge is logged and the method returns
		// without throwing. Callers cannot tell this case from a successful dispatch.
		if(ContextHelper.getThreadYard() == null){
			LOGGER.error("Unable to handle unit discharge through XPS - context yard is null");
			return;
		}
		Yard yrd = ContextHelper.getThreadYard();
		IEcHandler ecHandler = getEcHandler();
		// The user id falls back to a fixed label, so the eventUser attribute always has a value.
		String userId = ContextHelper.getThreadUserId() != null ? ContextHelper.getThreadUserId() : "Null User";
		// The bento node is built first, so a slot that cannot be resolved throws before the
		// pre-dispatch custom code runs.
		BentoNode dischargeEventNode = createDischargeBento(inDischargeData, yrd, buildScopeString(), userId);

		// The text form serves both for logging and for the custom code arguments under HC_BENTO.
		String bentoStr = dischargeEventNode.writeToBentoTextString();
		int messageId = 20010;
		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Constructed Message ID :" + messageId );
			LOGGER.info("Constructed Message : " + bentoStr);
		}

		String cheShortName = inDischargeData.getCheShortName();
		// The ids, lanes and replan flags are copied into parallel arrays in the transaction's
		// unit order, for the pre- and post-dispatch custom code.
		String [] digits = new String[inDischargeData.getUnits().size()];
		String [] lanes = new String[inDischargeData.getUnits().size()];
		boolean [] replanCntrs = new boolean[inDischargeData.getUnits().size()];
		int i = 0;
		for (LoadDischargeUnitInfo ldUnit : inDischargeData.getUnits()) {
			digits[i] = ldUnit.getEquipID();
			lanes[i] = ldUnit.getLoc();
			replanCntrs[i] = ldUnit.getReplan();
			i++;
		}
		// The same gvyArgs map goes to the pre-dispatch hook now and to the post-dispatch hook
		// later. The XPS result code and any error text are added in between, so the second hook
		// sees the outcome.
		Map gvyArgs = new HashMap();
		gvyArgs.put("HC_CHE_SHORT_NAME", cheShortName);
		gvyArgs.put("HC_CONTAINER_IDS", digits);
		gvyArgs.put("HC_REPLAN_CONTAINERS", replanCntrs);
		gvyArgs.put("HC_LANE", lanes);
		gvyArgs.put("HC_BENTO", bentoStr);
		gvyArgs.put(InventoryBizMetafield.RDT_APPLICATION_NAME, "hatchClerkProgram");
		ReeferMonitorMobileHelper.preXpsDispatchCustomCode(gvyArgs);

		Message msg = new Message(messageId);
		try {
			// A failure writing the node into the message throws XPS_TPC_ERROR before anything is
			// sent. The post-dispatch hook does not run in that case.
			dischargeEventNode.writeToStream(msg);
		}
		catch (IOException e) {
			LOGGER.error("Error writing discharge unit bento message to stream", e);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}

		Map<String,Object> resultFromBentoProcessing;
		try {
			// The CHE's login name is set to the thread user before the message goes out.
			updateCheLoginName(cheShortName);
			// Whether the crane's point of work dispatches externally is passed to the handler. A
			// missing CHE or point of work yields false.
			boolean powDispatchIsExternal = isPowDispatchExternal(cheShortName, yrd);
			 // Any BizViolation from the handler or from reading its reply is replaced by
			 // XPS_TPC_ERROR_WITH_MESSAGE_CONTENTS, which carries the printed outgoing message.
			 // The post-dispatch hook is not called in that case either.
			 resultFromBentoProcessing = extractHatchclerkResponseFromBentoMessage(ecHandler.handleVesselDischarge(msg, yrd, powDispatchIsExternal));
		}
		catch (BizViolation bv) {
			LOGGER.error("Error writing discharge unit bento message " + msg + " to stream" , bv);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR_WITH_MESSAGE_CONTENTS, null,
					dischargeEventNode.getPrintStreamLayout());
		}
		//Check for XPS error
		Integer xpsResultCode = (Integer) resultFromBentoProcessing.get("result");
		// Success means a non-null result code of zero or more. The extractor starts the code at
		// -1, so a reply without data counts as a failure.
		Boolean isSuccess = (xpsResultCode != null && xpsResultCode >= 0) ? true : false;
		gvyArgs.put("HC_XPS_RESULT", xpsResultCode);
		try {
			// On failure, the error text from XPS, or a fixed fallback, is put into gvyArgs before
			// the throw, so the post-dispatch hook in the finally block can see it.
			if(!isSuccess){
				Object errFromXPS = resultFromBentoProcessing.get("error-message") != null ?
						resultFromBentoProcessing.get("error-message") : "UNKNOWN error from XPS";
				gvyArgs.put("HC_XPS_ERR_MSG", errFromXPS);
				throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_DISPATCH_UNIT, null, errFromXPS);
			}

			// A clerk RDT response is handed back as a WARNING through the thread's message
			// collector, when there is one; without a collector it is dropped.
			Object clerkRdtResponse = resultFromBentoProcessing.get("clerk-rdt-response");
			MessageCollector mc = MessageCollectorUtils.getMessageCollector();
			if(mc != null && clerkRdtResponse != null){
				Object clerkRDTResponse = resultFromBentoProcessing.get("clerk-rdt-response");
				mc.appendMessage(MessageLevel.WARNING, InventoryPropertyKeys.BENTO_RESPONSE_FROM_HC,
						null, new Object[]{clerkRDTResponse});
			}
		}finally {
			ReeferMonitorMobileHelper.postXpsDispatchCustomCode(gvyArgs);
		}
	}

	/**
	 * Looks up the CHE by short name in the given yard and then its point of work. A missing CHE
	 * or point of work is logged and treated as not external.
	 */
	private static boolean isPowDispatchExternal(@NotNull String inCraneShortName, @NotNull Yard inYard) {
		Che che = Che.findCheByShortName(inCraneShortName, inYard);
		if(che == null) {
			LOGGER.error("Cannot find Che " + inCraneShortName);
		}
		PointOfWork pow = che != null ? Che.findChePointOfWork(che) : null;
		if (pow == null) {
			LOGGER.error("Null POW for crane " + inCraneShortName);
			return false;
		}
		return pow.isPowDispatchExternal();
	}
	/**
	 * @param inCheShortName
	 * @param inVvd
	 * @param inDigits
	 * @param inReplanCntrs
	 * @param inLanes
	 * @param inTier
	 * @param inChassis
	 * @param inLiftModeEnum Lift mode single, twin or others which is needed to dispatch correct single or twin move to che at POW.
	 * @deprecated Use dischargeUnit(...) instead.
	 */
	@Override
	@Deprecated
	public void dischargeUnitThruXPS(String inCheShortName, VisitDetails inVvd,
									 String[] inDigits, Boolean[] inReplanCntrs,
									 String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation {
		LOGGER.warn("Deprecated method dischargeUnitThruXPS() called. " +
				"This method may be removed from the product in the future. " +
				"Please use dischargeUnit(...) API instead.");
		//Set default InvokedViaMannedFlow to true, in case it's not explicitly set.
		boolean invokedViaMannedFlow = true;
		// After logging the deprecation warning, this overload goes through the manned-flow path
		// with the single tier and chassis broadcast to all units.
		dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inTier, inChassis, inLiftModeEnum,
				invokedViaMannedFlow);
	}


	/**
	 * Build base string for bento message
	 *
	 * @return base string
	 */
	private String buildScopeString(){
		// The scope is the operator, complex and facility ids joined with slashes, for example
		// OP1/CPX1/FCY1. All three thread context getters must return a value.
		String op = ContextHelper.getThreadOperator().getOprId();
		String complex = ContextHelper.getThreadComplex().getCpxId();
		String fcy = ContextHelper.getThreadFacility().getFcyId();
		String scopeString = op + "/" + complex + "/" + fcy;

		return scopeString;
	}

	private IArgoYardUtils getYardUtils() {
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}

	@NotNull
	BentoNode createDischargeBento(@NotNull LoadDischargeTransactionInfo inDischargeData,
	                               @NotNull Yard inYrd, @NotNull String inScopeString,
						@NotNull String inUserId) throws BizViolation {
		// Builds the vesselDischarge EcEvent header from the thread scope and the transaction,
		// then adds one eventSubject per unit. The vessel reference is the id of the visit
		// details' carrier visit.
		BentoNode dischargeEventNode = new BentoNode("EcEvent");
		dischargeEventNode.addString("eventType", "vesselDischarge");
		dischargeEventNode.addInstant("eventTime", ArgoUtils.timeNow());
		dischargeEventNode.addString("eventScope", inScopeString);
		dischargeEventNode.addString("eventUser", inUserId);
		dischargeEventNode.addString("eventChe", inDischargeData.getCheShortName());
		dischargeEventNode.addString("eventVesselRef", inDischargeData.getVisitDetails().getCvdCv().getCvId());
		dischargeEventNode.addString("eventDescription", "Discharge container to lane");
		// INVOKED_VIA_MANNED_FLOW is only written when true; otherwise the attribute is left out
		// rather than written as false.
		if (inDischargeData.isInvokedViaMannedFlow()) {
			dischargeEventNode.addBoolean("INVOKED_VIA_MANNED_FLOW", true);
		}
		addDischargeBy(dischargeEventNode);
		addLiftMode(dischargeEventNode, inDischargeData.getLiftModeEnum());
		createDischargeBentoEventSubjects(inYrd, dischargeEventNode, inDischargeData);

		return dischargeEventNode;
	}

	/**
	 * Adds the lane, yard slot or CHE of the unit's discharge location to the event subject.
	 *
	 * @param inYrd
	 * @param inEventSubject
	 * @param inLDUnit
	 * @return the lane, or null if none was given
	 */
	@Nullable
	private String populateDischargeBentoEventSubjectWithLane(@NotNull Yard inYrd, @NotNull BentoNode inEventSubject, @NotNull LoadDischargeUnitInfo inLDUnit) {
		// A one-character lane always goes out as eventLane plus tier. A longer lane is sent as
		// eventChe if it names a CHE. Failing that, it is sent as a yard slot (type Y, yard id,
		// slot) if the yard utils resolve it to a bin, and otherwise as eventLane plus tier.
		String lane = inLDUnit.getLoc();

		if (lane == null) {
			// A null lane adds no location attributes, and the caller then passes null on to slot
			// resolution.
			return lane;
		}

		String tier = inLDUnit.getTier();
		if (lane.length() > 1) {
			// The CHE lookup comes first, so a lane string that is both a CHE name and a
			// resolvable yard slot is sent as a CHE.
			if (resolveCheByShortName(lane) != null) {
				inEventSubject.addString("eventChe", lane);
			} else if (getYardUtils().canResolveDischargeLaneToYardBin(inYrd, lane)) {
				inEventSubject.addString("eventLocType", "Y");
				inEventSubject.addString("eventLocId", inYrd.getYrdId());
				inEventSubject.addString("eventLocSlot", lane);
			} else {
				inEventSubject.addString("eventLane", lane);
				if (tier != null) {
					inEventSubject.addString("eventTier", tier);
				}
			}
		} else {
			inEventSubject.addString("eventLane", lane);
			if (tier != null) {
				inEventSubject.addString("eventTier", tier);
			}
		}
		return lane;
	}

	/**
	 * @param inYrd
	 * @param inOutDischargeEventNode
	 * @param inDischargeData
	 * @throws BizViolation
	 */
	private void createDischargeBentoEventSubjects(@NotNull Yard inYrd, BentoNode inOutDischargeEventNode, @NotNull LoadDischargeTransactionInfo inDischargeData) throws BizViolation {
		// Subjects follow the transaction's unit order. A unit without an equipment id is skipped
		// and produces no subject.
		BentoNode eventSubjects = inOutDischargeEventNode.addNewChildNode("eventSubjects");
		int unitCounter = -1;
		for (LoadDischargeUnitInfo ldUnit : inDischargeData.getUnits()) {

			unitCounter++;

			if(ldUnit.getEquipID() == null){
				continue;
			}

			BentoNode eventSubject = eventSubjects.addNewChildNode("eventSubject");
			eventSubject.addString("eventEquipment", ldUnit.getEquipID());
			String lane = populateDischargeBentoEventSubjectWithLane(inYrd, eventSubject, ldUnit);

			if(ldUnit.getChassis() != null) {
				eventSubject.addString("eventChassis", ldUnit.getChassis());
			}

			// A slot is only resolved when non-empty. A slot that cannot be resolved throws and
			// stops the whole discharge before anything is sent.
			String slot = ldUnit.getSlot();
			if(!Strings.isNullOrEmpty(ldUnit.getSlot())) {
				setSlotOnCarriage(lane, slot, ldUnit.getChassis(), eventSubject);
			}

			// Only a true replan flag adds subjectReplan; false leaves the attribute out.
			if(ldUnit.getReplan()){
				eventSubject.addBoolean("subjectReplan", true);
				if(LOGGER.isInfoEnabled()) {
					LOGGER.info("REPLAN for unit :" + ldUnit.getEquipID() + " has been requested");
				}
			}
			if(ldUnit.getDoorDir() != null){
				LogUtils.forceLogAtDebug(LOGGER, "including door direction to bento message: " + ldUnit.getDoorDir());
				eventSubject.addString("ctrDoorDirection", ldUnit.getDoorDir());
			}
			if (InventoryConfig.DISCHARGE_DECKING_MECHANISM.isSetTo("N4", ContextHelper.getThreadUserContext())) {
			}
		}
	}

	private IEcHandler getEcHandler() {
		return _ecHandler;
	}

	/**
	 * Deprecated. Replaced by dischargeUnit().
	 *
	 */
	@Deprecated
	@Override
	public void dischargeUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits,
									 Boolean[] inReplanCntrs, String[] inLanes, @Nullable String[] inSlots, String[] inTiers,
									 String[] inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation {
		LOGGER.warn("Deprecated method dischargeUnitThruXPS() called. " +
				"This method may be removed from the product in the future. " +
				"Please use dischargeUnit(...) API instead.");
	}

	/**
	 * Add discharge by
	 *
	 * @param inBentoNode Bento node
	 */
	private static void addDischargeBy(@NotNull BentoNode inBentoNode) {
		// The first matching setting wins: N4 is checked before the plain XPS server, and the XD
		// variant also writes XPS. When none matches, the attribute is left out and an error is
		// logged.
		if (BentoUtils.bentoProcessingMechanismDischargeSetToN4()) {
			inBentoNode.addString("eventDischargeBy", "N4");
		} else if (BentoUtils.bentoProcessingMechanismDischargeSetToXpsServer()) {
			inBentoNode.addString("eventDischargeBy", "XPS");
		} else if (BentoUtils.bentoProcessingMechanismDischargeSetToXpsServerWithXd()) { // for XD we default to XPS server
			inBentoNode.addString("eventDischargeBy", "XPS");
		} else {
			LOGGER.error("Unknown value for " + ArgoConfig.BENTO_PROCESSING_MECHANISM.getConfigId() + " in addDischargeBy");
		}
	}

	/**
	 * @param inBentoNode
	 * @param inLiftModeEnum
	 */
	private static void addLiftMode(@NotNull BentoNode inBentoNode, @NotNull LiftModeEnum inLiftModeEnum) {
		//Add "liftMode" attribute
		if (inBentoNode != null && inLiftModeEnum != null && !LiftModeEnum.UNKNOWN.equals(inLiftModeEnum)) {
			// liftMode carries the enum's key. A null or UNKNOWN lift mode leaves the attribute
			// out and logs a warning instead.
			String liftModeAttribute = "liftMode";
			LOGGER.debug("Adding attribute for liftMode: " + liftModeAttribute + " with value: " + inLiftModeEnum.getKey());
			inBentoNode.addString(liftModeAttribute, inLiftModeEnum.getKey());
		} else {
			LOGGER.warn("LiftMode was " + inLiftModeEnum + ". 'liftMode' attribute NOT added to bento message.");
		}
	}

	/**
	 * Sets the slotOnCarriage on the given event subject as expected by hatchClerk.
	 * Without a chassis the slot is resolved against the slots allowed on the lane's carriage, or taken as an index value.
	 * Nothing is set if the slot is null or empty.
	 *
	 * @param inLane             Location where the unit resides.
	 * @param inSlot             Carriage position on which the picked unit currently resides.
	 * @param inChassisKey       Chassis carrying the unit, or null.
	 * @param inEventSubject     Bento node to set the slotOnCarriage on.
	 * @throws BizViolation If unable to resolve the input.
	 */
	private static void setSlotOnCarriage(String inLane, String inSlot, String inChassisKey, BentoNode inEventSubject) throws BizViolation
	{
		/*
		 * Cases:
		 * 	Carriage is Chassis -> compute indexValue from carriagePos
		 * 	Carriage is Che -> slotOnCarriage value provided represents a string value of slots, resolve to an indexValue based on carriage model
		 */
		String slotIndex = null;
		// With a chassis key, the index comes from InventoryControlUtils for that chassis, and a
		// null result fails with INVALID_SLOT_ON_CARRIAGE_LABEL. Without a chassis, on a lane
		// whose allowed slots are {FRONT=1, REAR=2}, slot rear resolves to 2, slot 3 is accepted
		// as is because it parses as an int, and slot X fails.
		if(!Strings.isNullOrEmpty(inSlot)) {
			if(inChassisKey != null) {
				slotIndex = InventoryControlUtils.getPositionIndexFromSlotString(inSlot, inChassisKey);
				if(slotIndex == null) {
					throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inLane});
				}
				inEventSubject.addString("eventSlotOnCarriage", slotIndex);
			}
			else {
				// Without a chassis, the lane is needed to look up the carriage's allowed slots. A
				// null lane, or a lane with no allowed slots, fails with
				// INVALID_SLOT_ON_CARRIAGE_VALUE.
				if(inLane == null) {
					throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_VALUE, null, null, null, new String[]{inLane});
				}
				Map<String, Integer> allowedSlotsOnChe = InventoryControlUtils.getAllowedPositionSlots(inLane);
				if(allowedSlotsOnChe == null || allowedSlotsOnChe.isEmpty()) {
					throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_VALUE, null, null, null, new String[]{inLane});
				}
				// Labels are matched ignoring case, and the mapped integer is sent as its string
				// form.
				for(Map.Entry<String, Integer> entry : allowedSlotsOnChe.entrySet()) {
					if(entry.getKey().equalsIgnoreCase(inSlot)) {
						slotIndex = entry.getValue().toString();
					}
				}
				if(slotIndex == null) {
					// Backward compatibility if we match an int
					try {
						// When no label matched, a slot that parses as an integer is used
						// unchanged as the index.
						Integer.parseInt(inSlot);
						slotIndex = inSlot;
					}
					catch(NumberFormatException e) {
						throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inLane});
					}
				}
				inEventSubject.addString("eventSlotOnCarriage", slotIndex);
			}
		}
	}
	@Nullable
	private static Che resolveCheByShortName(String inCheShortName) {
		// The CHE lookup is scoped to the yard key of the thread's user context, not to a yard
		// passed in by the caller.
		Serializable yardKey = ContextHelper.getYardKey(ContextHelper.getThreadUserContext());

		return MoveEvent.resolveCheByShortName(inCheShortName, yardKey);
	}

	/**
	 * Records the thread user as the CHE's login name. A null name or an unknown CHE leaves
	 * everything unchanged.
	 */
	private void updateCheLoginName(String inCheShortName) {
		if(inCheShortName == null) {
			return;
		}

		Che che = resolveCheByShortName(inCheShortName);
		if (che != null) {
			che.setCheLoginName(ContextHelper.getThreadUserId());
		}
	}

	private static Map<String,Object> extractHatchclerkResponseFromBentoMessage(Message inMsg) throws BizViolation {

		// The result starts at -1, so a reply without data reads as a failure to callers. A null
		// reply throws XPS_TPC_ERROR here instead.
		Map<String,Object> resultMap = new HashMap<String, Object>();
		int result = -1;
		if(inMsg == null){
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}
		return extractResponseFromBentoMessage(inMsg, resultMap, result);
	}

	/**
	 * Reads the result code, RDT response and error message from a bento response message.
	 *
	 * @param inMsg
	 * @param inResultMap
	 * @param inResult
	 * @return the result map
	 * @throws BizViolation
	 */
	private static Map<String, Object> extractResponseFromBentoMessage(Message inMsg, Map<String, Object> inResultMap, int inResult) throws BizViolation {
		BentoNode resultNode;
		MemoryStream mStream = inMsg.getData();
		// result is put first with the given default so the map always holds it. It is then
		// overwritten with the reply's integer when the message has data.
		inResultMap.put("result", inResult);

		if(mStream != null) {
			// The stream is prepared for reading before the BentoNode is parsed from the message.
			mStream.prepareToRead();

			try {
				resultNode = new BentoNode(inMsg);
				BentoNode childNode = null;
				resultNode.getNodesIterator();
				if(LOGGER.isInfoEnabled())
				{
					LOGGER.info("constructMessage: ID " + inMsg.getMessageID() + ": " + resultNode.writeToBentoTextString());
				}

				inResult = resultNode.getInteger("result");
				inResultMap.put("result", inResult);

				// clerk-rdt-response and error-message are optional and are copied into the map
				// only when the reply carries them.
				if (resultNode.findAttribute("clerk-rdt-response") !=null) {
					inResultMap.put("clerk-rdt-response", resultNode.getString("clerk-rdt-response", ""));
					LOGGER.info("Bento RDT Response from XPS : " + resultNode.getString("clerk-rdt-response", ""));
				}
				if (resultNode.findAttribute("error-message") !=null) {
					inResultMap.put("error-message", resultNode.getString("error-message", ""));
					if(LOGGER.isInfoEnabled())
					{
						LOGGER.info("Bento Error Response from XPS : " + resultNode.getString("error-message", ""));
					}
				}
			}
			catch (IOException e) {
				// A parse failure becomes XPS_TPC_ERROR, without the IOException attached.
				throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
			}
		}
		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Bento Response from XPS for operation : " + inResultMap.get("result"));
		}
		return inResultMap;
	}



	/**
	 * Reads the result code, RDT response and error message from a bento response node.
	 *
	 * @param inResponseNode
	 * @param inResultMap
	 * @param inResult
	 * @return the result map
	 */
	private static Map<String, Object> extractResponseFromMessageResponse(@NotNull BentoNode inResponseNode, @NotNull Map<String, Object> inResultMap, int inResult) {

		// Does the same extraction as extractResponseFromBentoMessage, but from a node that is
		// already parsed, so there is no stream to prepare and no IOException to map.
		inResultMap.put("result", inResult);
		BentoNode childNode = null;

		inResponseNode.getNodesIterator();
		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("constructMessage: " + inResponseNode.writeToBentoTextString());
		}

		inResult = inResponseNode.getInteger("result");
		inResultMap.put("result", inResult);

		if (inResponseNode.findAttribute("clerk-rdt-response") !=null) {
			inResultMap.put("clerk-rdt-response", inResponseNode.getString("clerk-rdt-response", ""));
			LOGGER.info("Bento RDT Response: " + inResponseNode.getString("clerk-rdt-response", ""));
		}

		if (inResponseNode.findAttribute("error-message") !=null) {
			inResultMap.put("error-message", inResponseNode.getString("error-message", ""));
			if(LOGGER.isInfoEnabled())
			{
				LOGGER.info("Bento Error Response : " + inResponseNode.getString("error-message", ""));
			}
		}

		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Bento Response from XPS for operation : " + inResultMap.get("result"));
		}
		return inResultMap;
	}

	/**
	 * Request the XPS server for the load position
	 * @param inUnitIds
	 * @param inPow
	 * @param inVesselVisitRef
	 * @param inMode
	 * @return the load positions and gkeys returned by XPS
	 * @throws BizViolation
	 */
	@Override
	public Map<String, Object> requestXPSForLoadPosition(@NotNull String[] inUnitIds, @NotNull String inPow, @NotNull String inVesselVisitRef,
	                                                     @NotNull String inMode)
			throws BizViolation {

		// The mode is matched ignoring case and written in lower case. An unrecognised mode adds
		// no mode attribute at all.
		String singleMode = "single";
		String twinMode = "twin";
		String tandemMode = "tandem";
		String quadMode = "quad";
		String cntrAttrib = "cntr";

		Map<String,Object> resultFromXps;
		IEcHandler ec = getEcHandler();
		int messageId = 20016;
		try
		{
			BentoNode loadPosReqNode = new BentoNode("GetLoadPos");
			loadPosReqNode.addString("pow", inPow);
			loadPosReqNode.addString("vesselVisit", inVesselVisitRef);
			// Unit ids become numbered attributes cntr1, cntr2 and so on in array order; two ids
			// give cntr1 and cntr2.
			for (int i = 0; i < inUnitIds.length; i++) {
				String cntrNode = cntrAttrib + (i+1);
				loadPosReqNode.addString(cntrNode, inUnitIds[i]);
			}
			if(singleMode.equalsIgnoreCase(inMode)){
				loadPosReqNode.addString("mode", singleMode);
			}
			else if(twinMode.equalsIgnoreCase(inMode)){
				loadPosReqNode.addString("mode", twinMode);
			}
			else if(tandemMode.equalsIgnoreCase(inMode)){
				loadPosReqNode.addString("mode", tandemMode);
			}
			else if(quadMode.equalsIgnoreCase(inMode)){
				loadPosReqNode.addString("mode", quadMode);
			}

			Message msg = new Message(messageId);
			if(LOGGER.isInfoEnabled())
			{
				LOGGER.info("Load Request Message ID :" + messageId);
				LOGGER.info("Load Request Bento : " + loadPosReqNode.writeToBentoTextString());
			}
			loadPosReqNode.writeToStream(msg);
			// The reply is parsed using the same inMode, which decides how many load positions are
			// read back.
			Message response = ec.processLoadPositionRequest(msg, ContextHelper.getThreadYard());
			resultFromXps = extractLoadPositionResponseFromBentoMessage(response, inMode);
		} catch (IOException e) {
			LOGGER.error("Error writing load position request bento message to stream", e);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}
		finally {
			// The ArgoTestUtil thread local is cleared in every case, including when the request
			// fails.
			ArgoTestUtil.setThreadLocal(null);
		}

		return resultFromXps;
	}




	/**
	 * @param inCheShortName
	 * @param inDigits
	 * @param inChassisId
	 * @param inLanes
	 * @throws BizViolation
	 * @deprecated Replaced by railDischargeUnit().
	 */
	@Override
	@Deprecated
	public void railDischargeUnitThruXPS(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes) throws BizViolation {
		railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes);
	}

	/**
	 * Wrapper method to dispatch the discharge of rail units to a RDT.
	 * XPS server is informed of the discharge move and XPS will send RDT to hatchclerk executing the task to perform
	 *
	 * @param inCheShortName
	 * @param inDigits
	 * @param inChassisId
	 * @param inLanes
	 * @throws BizViolation
	 */
	@Override
	public void railDischargeUnit(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes) throws BizViolation {
		// Delegates with no slot on carriage, so no slot attribute is resolved for any unit.
		railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes,null);
	}

	/**
	 * @param inCheShortName
	 * @param inDigits
	 * @param inChassisId
	 * @param inLanes
	 * @param inSlotOnCarriage
	 * @throws BizViolation
	 * @deprecated Replaced by railDischargeUnit().
	 */
	@Override
	@Deprecated
	public void railDischargeUnitThruXPS(String inCheShortName, String[] inDigits,
										 String inChassisId, String[] inLanes, String inSlotOnCarriage) throws BizViolation {
		railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes, inSlotOnCarriage);
	}

	/**
	 * Wrapper method to dispatch the discharge of rail units to a RDT.
	 * XPS server is informed of the discharge move and XPS will send RDT to hatchclerk executing the task to perform
	 *
	 * @param inCheShortName
	 * @param inDigits
	 * @param inChassisId
	 * @param inLanes
	 * @param inSlotOnCarriage
	 * @throws BizViolation
	 */
	@Override
	public void railDischargeUnit(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes, String inSlotOnCarriage) throws BizViolation {
		// Rail discharge builds its own railDischarge EcEvent with the same scope format as
		// buildScopeString and sends it through handleRailDischarge. It reports to the custom code
		// through the RI_ argument keys.
		IEcHandler ec = getEcHandler();
		int messageId = 20010;
		String userId = ContextHelper.getThreadUserId();
		String op = ContextHelper.getThreadOperator().getOprId();
		String complex = ContextHelper.getThreadComplex().getCpxId();
		String fcy = ContextHelper.getThreadFacility().getFcyId();
		String scopeString = op + "/" + complex + "/" + fcy;
		Yard yrd = ContextHelper.getThreadYard();
		AbstractBin yrdBinModel = null;
		// Lanes are resolved against the yard's bin model in the STOWAGE_CONTAINERS bin context.
		// With no thread yard, no bin lookup is attempted.
		BinContext ctrBinCtx = BinContext.findBinContext("STOWAGE_CONTAINERS");
		if(yrd != null) {
			yrdBinModel = yrd.getYrdBinModel();
		}
		IArgoYardUtils yardUtil = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
		int unitCounter = -1;
		BentoNode dischargeEventNode = new BentoNode("EcEvent");
		dischargeEventNode.addString("eventType", "railDischarge");
		dischargeEventNode.addInstant("eventTime", ArgoUtils.timeNow());
		dischargeEventNode.addString("eventScope", scopeString);
		dischargeEventNode.addString("eventUser", userId);
		dischargeEventNode.addString("eventChe", inCheShortName);
		dischargeEventNode.addString("eventDescription", "Discharge container to YT or Holding area");
		BentoNode eventSubjects = dischargeEventNode.addNewChildNode("eventSubjects");
		// unitCounter advances even for null digits, so each lane stays aligned with its digit.
		// inLanes therefore needs at least as many entries as inDigits.
		for (String digit : inDigits) {
			unitCounter++;
			if (digit == null)
				continue;

			BentoNode eventSubject = eventSubjects.addNewChildNode("eventSubject");
			eventSubject.addString("eventEquipment", digit);
			// Lanes are trimmed first. A null lane adds no location, and a one-character lane is
			// sent as eventLane.
			String lane = inLanes[unitCounter] != null ? inLanes[unitCounter].trim() : null;
			if (lane != null) {
				if (lane.length() > 1) {
					boolean resolvedLoc = false;
					String posRamp = "RAMP";
					AbstractBin yrdBlock = null;
					// A longer lane that resolves to a bin in a block whose purpose is not
					// truck-related becomes a yard slot with an empty eventChe. The literal RAMP,
					// or a truck-related block, also becomes a yard slot. Anything else is taken
					// as a CHE name with an empty slot.
					if(yrdBinModel != null) {
						AbstractBin aBin = yrdBinModel.findDescendantBinFromInternalSlotString(lane, ctrBinCtx);
						if(aBin != null) {
							yrdBlock = BinModelHelper.getBlockFromModelBin(aBin);
							if(!yardUtil.isBlockPurposeTruckOrRelated(yrdBlock)) {
								resolvedLoc = true;
								eventSubject.addString("eventLocType", "Y");
								eventSubject.addString("eventLocId", yrd.getYrdId());
								eventSubject.addString("eventLocSlot", lane);
								eventSubject.addString("eventChe", "");

							}
						}
					}
					if (!resolvedLoc) {
						if (lane.equals(posRamp) || (yrdBlock != null && yardUtil.isBlockPurposeTruckOrRelated(yrdBlock))) {
							eventSubject.addString("eventLocType", "Y");
							eventSubject.addString("eventLocId", yrd.getYrdId());
							eventSubject.addString("eventLocSlot", lane);
							eventSubject.addString("eventChe", "");
						} else {
							// Otherwise the lane names the CHE
							eventSubject.addString("eventLocType", "Y");
							eventSubject.addString("eventLocSlot", "");
							eventSubject.addString("eventChe", lane);
						}
					}
				} else {
					eventSubject.addString("eventLane", lane);
				}
			}
			// The chassis attribute is only added when the id is non-empty.
			if(inChassisId != null && !inChassisId.isEmpty()) {
				eventSubject.addString("eventChassis", inChassisId);
			}

			//Add slotOnCarriage
			if(inSlotOnCarriage != null) {
				setSlotOnCarriage(lane, inSlotOnCarriage, inChassisId, eventSubject);
			}
		}

		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Constructed Message ID :" + messageId );
			LOGGER.info("Constructed Message : " + dischargeEventNode.writeToBentoTextString());
		}

		// As on the vessel path, the custom code hooks receive the ids, locations and bento text,
		// and later the result code and error text.
		Map gvyArgs = new HashMap();
		gvyArgs.put("RI_CHE_SHORT_NAME", inCheShortName);
		gvyArgs.put("RI_CONTAINER_IDS", inDigits);
		gvyArgs.put("RI_LOCATION", inLanes);
		gvyArgs.put("RI_BENTO", dischargeEventNode.writeToBentoTextString());
		gvyArgs.put(InventoryBizMetafield.RDT_APPLICATION_NAME, "RailInspectionProgram");
		ReeferMonitorMobileHelper.preXpsDispatchCustomCode(gvyArgs);

		Message msg = new Message(messageId);
		try {
			dischargeEventNode.writeToStream(msg);
		}
		catch (IOException e) {
			LOGGER.error("Error writing discharge unit bento message to stream", e);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}
		// Unlike vessel discharge, a BizViolation from the handler or from parsing the reply
		// propagates unchanged, and the post-dispatch hook does not run.
		Message response = ec.handleRailDischarge(msg, ContextHelper.getThreadYard());
		Map<String,Object> resultFromXPS = extractRailInspResponseFromBentoMessage(response);
		//Check for XPS error
		Integer xpsResultCode = (Integer) resultFromXPS.get("result");
		Boolean isSuccess = (xpsResultCode != null && xpsResultCode >= 0) ? true : false;
		gvyArgs.put("RI_XPS_RESULT", xpsResultCode);
		try {
			if(!isSuccess){
				Object errFromXPS = resultFromXPS.get("error-message");
				if (errFromXPS == null) {
					errFromXPS = "UNKNOWN error from XPS";
				}
				gvyArgs.put("HC_XPS_ERR_MSG", errFromXPS);

				BizViolation bv;
				// An error text containing "Assigned truck does not exist" becomes
				// NO_LOCATION_PROVIDED_AT_DISCHARGE. Any other error becomes
				// UNABLE_TO_DISCH_UNIT_FROM_RAIL with the text attached.
				if (((String) errFromXPS).contains("Assigned truck does not exist")) {
					bv = BizViolation.create(InventoryPropertyKeys.NO_LOCATION_PROVIDED_AT_DISCHARGE, null, null);
				}
				else {
					bv = BizViolation.create(InventoryPropertyKeys.UNABLE_TO_DISCH_UNIT_FROM_RAIL, null, errFromXPS);
				}
				throw bv;
			}

			if(resultFromXPS.get("clerk-rdt-response") !=null)
			{
				MessageCollector mc = MessageCollectorUtils.getMessageCollector();
				if(mc != null){
					Object clerkRDTResponse = resultFromXPS.get("clerk-rdt-response");
					mc.appendMessage(MessageLevel.WARNING, InventoryPropertyKeys.BENTO_RESPONSE_FROM_HC, null, new Object[]{clerkRDTResponse});
				}
			}
		}finally {
			ReeferMonitorMobileHelper.postXpsDispatchCustomCode(gvyArgs);
		}
	}



	/**
	 * @param inUfv
	 * @param inCheShortName
	 * @param inDigit
	 * @param inLoc
	 * @throws BizViolation
	 * @deprecated Replaced by railLoadUnit().
	 */
	@Override
	@Deprecated
	public void railLoadUnitThruXPS(UnitFacilityVisit inUfv, String inCheShortName, String inDigit, String inLoc)
			throws BizViolation {
		railLoadUnit(inUfv, inCheShortName, inDigit, inLoc);
	}

	/**
	 * @param inUfv
	 * @param inCheShortName
	 * @param inDigit
	 * @param inLoc
	 * @throws BizViolation
	 */
	@Override
	public void railLoadUnit(UnitFacilityVisit inUfv, String inCheShortName, String inDigit, String inLoc)
			throws BizViolation {
		// A rail load sends exactly one unit. inLoc is either RAMP, in any case, or a railcar name
		// optionally followed by a dot and a slot.
		IEcHandler ec = getEcHandler();
		String railcarName = "";
		String railcarSlot = "";
		Boolean isTbdMergeReqd = false;
		Long tbdUnitGkey = 0L;
		int messageId = 20010;
		String userId = ContextHelper.getThreadUserId();
		String op = ContextHelper.getThreadOperator().getOprId();
		String complex = ContextHelper.getThreadComplex().getCpxId();
		String fcy = ContextHelper.getThreadFacility().getFcyId();
		String scopeString = op + "/" + complex + "/" + fcy;
		BentoNode loadEventNode = new BentoNode("EcEvent");
		loadEventNode.addString("eventType", "railLoad");
		loadEventNode.addInstant("eventTime", ArgoUtils.timeNow());
		loadEventNode.addString("eventScope", scopeString);
		loadEventNode.addString("eventUser", userId);
		loadEventNode.addString("eventChe", inCheShortName);
		loadEventNode.addString("eventDescription", "Load container to rail");
		BentoNode eventSubjects = loadEventNode.addNewChildNode("eventSubjects");
		BentoNode eventSubject = eventSubjects.addNewChildNode("eventSubject");
		eventSubject.addString("eventEquipment", inDigit);
		// Example: R12.03 gives railcar R12 and slot 03; R12 gives railcar R12 with an empty slot;
		// .03 has its dot at index 0, so it is taken whole as the railcar name.
		if(0 != "RAMP".compareToIgnoreCase(inLoc)) {
			int dotIndex = inLoc.indexOf('.');
			if (dotIndex >= 1) {
				railcarName = inLoc.substring(0, dotIndex);
				railcarSlot = inLoc.substring(dotIndex + 1);
			} else {
				railcarName = inLoc;
			}
			// Validate the load on the railcar
			ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
			// The railcar visit is found from the unit's outbound carrier id and the railcar name.
			// Its outbound train's visit details, when present, are used for validation.
			ILocation rCv = argoRailManager.findRailcarVisit(inUfv.getUfvObCv().getCvId(), railcarName);
			CarrierVisit outTrain = rCv.getOutboundCv();
			VisitDetails trnVd = null;
			if (outTrain.getCvCvd() != null) {
				trnVd = outTrain.getCvCvd();
			}

			LocPosition trnPos = LocPosition.createRailcarPosition(rCv, railcarSlot, null);
			if(LOGGER.isInfoEnabled())
			{
				LOGGER.info("UNIT TO BE LOADED :" + inUfv.getUfvUnit().getUnitId());
				LOGGER.info("LOAD POSITION :" +  trnPos.getPosSlot() );
				LOGGER.info("ABOUT TO VALIDATE LOAD");
			}
			// The validator is a shared bean. Its merge flag and planned TBD units reflect the
			// last validate call, so they are read right after it.
			HcLoadValidator hcLoadValidator = (HcLoadValidator) Roastery.getBean("HcLoadValidator");
			// Validation only runs for non-RAMP locations. A BizViolation here stops the load
			// before the pre-dispatch hook or any message.
			hcLoadValidator.validate(inUfv, trnPos, trnVd);
			isTbdMergeReqd = hcLoadValidator.isTbdMergeRequired();
			if(LOGGER.isInfoEnabled())
			{
				LOGGER.info("TBD MERGE REQUIRED : " + isTbdMergeReqd);
			}
			// When the slot was planned for a TBD unit, the first planned TBD unit's gkey is sent,
			// so the load takes over that plan.
			if(isTbdMergeReqd) {
				tbdUnitGkey =  hcLoadValidator.getPlannedTbdUnitsToSlot().get(0).getTbduGkey();
				eventSubject.addLong("eventTbdUnitGKey", tbdUnitGkey );
			}
		}
		// eventLocType is always R, and eventLocSlot carries the raw inLoc, including RAMP.
		eventSubject.addString("eventLocType", "R");
		eventSubject.addString("eventLocSlot", inLoc);

		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Constructed Message ID :" + messageId );
			LOGGER.info("Constructed Message : " + loadEventNode.writeToBentoTextString());
		}

		Map gvyArgs = new HashMap();
		gvyArgs.put("RI_CHE_SHORT_NAME", inCheShortName);
		gvyArgs.put("RI_CONTAINER_ID", inDigit);
		gvyArgs.put("RI_LOCATION", inLoc);
		gvyArgs.put("RI_BENTO", loadEventNode.writeToBentoTextString());
		gvyArgs.put(InventoryBizMetafield.RDT_APPLICATION_NAME, "RailInspectionProgram");
		ReeferMonitorMobileHelper.preXpsDispatchCustomCode(gvyArgs);

		Message msg = new Message(messageId);
		try {
			loadEventNode.writeToStream(msg);
		}
		catch (IOException e) {
			LOGGER.error("Error writing load unit bento message to stream", e);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}

		// Flush pending changes before dispatching the load
		HibernateApi.getInstance().flush();

		Message response = ec.handleRailLoad(msg, ContextHelper.getThreadYard());
		Map<String,Object> resultFromXPS = extractRailInspResponseFromBentoMessage(response);
		//Check for XPS error
		Integer xpsResultCode = (Integer) resultFromXPS.get("result");
		Boolean isSuccess = (xpsResultCode != null && xpsResultCode >= 0) ? true : false;
		gvyArgs.put("RI_XPS_RESULT", xpsResultCode);
		try {
			if (!isSuccess) {
				Object errFromXPS = resultFromXPS.get("error-message");
				if (errFromXPS == null) {
					errFromXPS = "UNKNOWN error from XPS";
				}
				gvyArgs.put("HC_XPS_ERR_MSG", errFromXPS);
				throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_LOAD_UNIT_ON_RAIL, null, errFromXPS);
			}

			// The TBD merge only happens after a successful result. A failure to load or update
			// the TBD unit is logged and does not fail the rail load.
			if (isTbdMergeReqd) {
				//Copy TBD properties over to the new unit (UFV) and mark the TBD unit for deletion
				TbdUnit tbdUnit = null;
				try {
					tbdUnit = (TbdUnit) HibernateApi.getInstance().load(TbdUnit.class, tbdUnitGkey);
					tbdUnit.setTbduIsPendingDelete(Boolean.TRUE);
					tbdUnit.copyTBDPropertiesToUfv(inUfv);
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("TBD UNIT MARKED FOR DELETION " + tbdUnit.getTbduGkey());
					}
				} catch (Exception e) {
					LOGGER.error("FAILED to load and mark  TBDUnit for Deletioin with gkey " + tbdUnitGkey, e);
				}
			}
		}finally {
			ReeferMonitorMobileHelper.postXpsDispatchCustomCode(gvyArgs);
		}
	}

	/**
	 * @param inUfvList
	 * @param inVvd
	 * @param inCheShortName
	 * @param inDigits
	 * @param inLoc
	 * @param inLiftModeEnum
	 * @throws BizViolation
	 * @deprecated Replaced by loadUnit().
	 */
	@Override
	@Deprecated
	public void loadUnitThruXPS(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName,
								String[] inDigits, String[] inLoc, LiftModeEnum inLiftModeEnum) throws BizViolation {
		LOGGER.warn("Deprecated method loadUnitThruXPS() called. " +
				"This method may be removed from the product in the future. " +
				"Please use dischargeUnit(...) API instead.");
		loadUnitThruXPS(inUfvList, inVvd, inCheShortName, inDigits, inLoc, new HashMap(), inLiftModeEnum);
	}


	/**
	 * @param inUfvList
	 * @param inVvd
	 * @param inCheShortName
	 * @param inDigits
	 * @param inLoc
	 * @param inPosResponseFromXPS
	 * @param inLiftModeEnum
	 * @throws BizViolation
	 * @deprecated Replaced by loadUnit().
	 */
	@Override
	@Deprecated
	public void loadUnitThruXPS(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName,
								String[] inDigits, String[] inLoc, Map<String, Object> inPosResponseFromXPS, LiftModeEnum inLiftModeEnum) throws BizViolation {
		LOGGER.warn("Deprecated method loadUnitThruXPS() called. " +
				"This method may be removed from the product in the future. " +
				"Please use dischargeUnit(...) API instead.");
	}

	@Override
	@Deprecated
	public void loadUnit(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName,
							String[] inDigits, String[] inLoc, LiftModeEnum inLiftModeEnum) throws BizViolation {
		// The invoked-via-manned-flow flag is set true on this path, as on the other deprecated
		// entry points.
		LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
				.setLiftModeEnum(inLiftModeEnum)
				.setInvokedViaMannedFlow(true);

		loadUnit(loadData);
	}

	@Override
	public void loadUnit(@NotNull LoadDischargeTransactionInfo inLdData) throws BizViolation {
		// Passes a fresh empty map as the XPS position response, so the validator has no
		// precomputed positions to use.
		loadUnit(inLdData, new HashMap<String, Object>());
	}

	@Override
	@Deprecated
	public void loadUnit(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName, String[] inDigits, String[] inLoc, Map<String, Object> inPosResponseFromXPS, LiftModeEnum inLiftModeEnum) throws BizViolation {
		LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
				.setLiftModeEnum(inLiftModeEnum)
				.setInvokedViaMannedFlow(true);
		loadUnit(loadData, inPosResponseFromXPS);
	}

	/**
	 *
	 * @param inLoadData    Load transaction information
	 * @throws BizViolation exception
	 */
	@Override
	public void loadUnit(@NotNull LoadDischargeTransactionInfo inLoadData, Map<String, Object> inPosResponseFromXPS) throws BizViolation {

		getEcHandler();
		// One validator bean serves all units in the loop. Its merge state is read right after
		// each validate call, before the next unit replaces it.
		HcLoadValidator hcLoadValidator = (HcLoadValidator) Roastery.getBean("HcLoadValidator");
		// The per-unit arrays hold four entries indexed by unit position. Flags start false and
		// gkeys start null.
		Boolean[] isTbdMergeReqd = {false, false, false, false};
		Serializable[] tbdUnitGkeys = new Serializable[4];
		boolean requestXPSForLoadPos =
				InventoryConfig.HC_QUERY_XPS_FOR_LOAD_SLOT.isOn(ContextHelper.getThreadUserContext());

		VisitDetails vvd = inLoadData.getVisitDetails();
		List<LoadDischargeUnitInfo> ldUnitList = inLoadData.getUnits();
		LiftModeEnum liftMode = inLoadData.getLiftModeEnum();
		CarrierVisit cv = vvd.getOutboundCv();

		// An empty transaction returns with nothing validated or sent.
		if(ldUnitList.isEmpty()) {
			return;
		}
		UnitFacilityVisit ufv = ldUnitList.get(0).getUfv();

		boolean isShiftOnSameCarrier = false;
		// Only the first unit decides whether the whole transaction is a shift. Its last known
		// position is compared with the outbound visit at its target location.
		LocPosition newPos = LocPosition.createLocPosition(vvd.getOutboundCv(), ldUnitList.get(0).getLoc(), null);
		LocPosition currentPos = ufv.getUfvLastKnownPosition();

		// Handle a shift on the same carrier
		if (currentPos.isCarrierPosition() &&
				newPos.isCarrierPosition() &&
				currentPos.getPosLocId().equals(newPos.getPosLocId())) {
			isShiftOnSameCarrier = true;
		}

		// Errors from each unit are collected instead of thrown, so every unit is checked. Any
		// error then throws one combined BizViolation before anything is sent.
		MessageCollector threadMessageCollector = MessageCollectorFactory.createMessageCollector();
		Map<String, Long> tbdGkeys = new HashMap<String, Long>();
		if(!isShiftOnSameCarrier) {
			int ufvCtr = 0;
			for(LoadDischargeUnitInfo ldUnit : ldUnitList) {
				UnitFacilityVisit tUfv = ldUnit.getUfv();
				String loc = ldUnit.getLoc();
				// The flex-load MT fields are updated for each unit before its validation runs.
				tUfv.updateFlexLoadMTFieldsForUpcomingLoadMove(cv);

				try {
					// Apron locations skip validation entirely. The AUTOMATION data source skips
					// HcLoadValidator, but non-apron locations still reach verifyMoveToAllowed or
					// the TBD branch.
					if (!LocPosition.isApron(loc)) {
						// Automation data source skips the hatch clerk load validation
						if(!DataSourceEnum.AUTOMATION.equals(ContextHelper.getThreadDataSource())) {
							LocPosition vslPos = LocPosition.createLocPosition(vvd.getOutboundCv(), loc, null);
							if(LOGGER.isInfoEnabled())
							{
								LOGGER.info("UNIT TO BE LOADED :" + tUfv.getUfvUnit().getUnitId());
								LOGGER.info("LOAD POSITION :" +  vslPos.getPosSlot() );
								LOGGER.info("ABOUT TO VALIDATE LOAD");
							}
							// The lift mode's name is passed, defaulting to the SINGLE key when
							// null. tbdGkeys is handed to the validator, and its entries are read
							// back below under the keys tbdGkey1, tbdGkey2 and so on.
							hcLoadValidator.validate(tUfv, vslPos, vvd, tbdGkeys, inPosResponseFromXPS, (liftMode != null ? liftMode.getName() : LiftModeEnum.SINGLE.getKey()));
							isTbdMergeReqd[ufvCtr] = hcLoadValidator.isTbdMergeRequired();
						}
						if(LOGGER.isInfoEnabled())
						{
							LOGGER.info("ABOUT TO VALIDATE LOAD");
							LOGGER.info("TBD MERGE REQUIRED : " + hcLoadValidator.isTbdMergeRequired());
						}
						// Without a TBD merge, the outbound carrier visit checks the slot
						// directly. With a merge, the planned TBD gkey is recorded instead.
						if(!hcLoadValidator.isTbdMergeRequired()) {
							cv.verifyMoveToAllowed(tUfv, loc);
						} else {
							// When XPS is queried for load slots and a swap is needed, the gkeys
							// for all units are taken from the map in order, for example tbdGkey1
							// to index 0 and tbdGkey2 to index 1. Otherwise only this unit's entry
							// takes the first planned TBD unit's gkey.
							if(requestXPSForLoadPos && hcLoadValidator.isLoadSwapRequired()) {
								for (int i = 0; i < ldUnitList.size(); i++) {
									String key = "tbdGkey" + (i + 1);
									Long tbdGkey = tbdGkeys.get(key);
									tbdUnitGkeys[i] = tbdGkey;
								}
							} else {
								tbdUnitGkeys[ufvCtr] = hcLoadValidator.getPlannedTbdUnitsToSlot().
										get(0).getTbduGkey();
							}
							if(LOGGER.isInfoEnabled())
							{
								LOGGER.info("TBD GKEY = " + tbdUnitGkeys[ufvCtr]);
							}
						}
					}
				}
				catch (BizViolation inBizViolation) {
					threadMessageCollector.registerExceptions(inBizViolation);
					LOGGER.error(inBizViolation);
				}
				ufvCtr++;
			}
		}

		if (threadMessageCollector.hasError()) {
			throw Objects.requireNonNull(CarinaUtils.convertToBizViolation(threadMessageCollector));
		}

		//if n4 does the shift on board, or does vvl load, then n4 does the hc load
		if(hcLoadPerformedByN4(isShiftOnSameCarrier)){
			// Both branches receive the same shift flag, merge flags and gkeys.
			// hcLoadPerformedByN4 only chooses between the in-process UnitHandler and the XPS
			// round trip.
			loadUnitInternal(inLoadData, isShiftOnSameCarrier, isTbdMergeReqd, tbdUnitGkeys);
		}
		else {
			// we are in the case where xps does the hc load
			loadUnitThruXps(inLoadData, isShiftOnSameCarrier, isTbdMergeReqd, tbdUnitGkeys);
		}
	}

	private void loadUnitThruXps(@NotNull LoadDischargeTransactionInfo inLdData,
			boolean inIsShiftOnSameCarrier, @NotNull Boolean[] inTbdMergeReqd,
								 @NotNull Serializable[] inTbdUnitGkeys) throws BizViolation {
		int messageId = 20010;
		BentoNode loadEventNode = formBentoMsgForVesselLoad(inLdData, inIsShiftOnSameCarrier,
				inTbdMergeReqd, inTbdUnitGkeys);

		Message msg = new Message(messageId);
		try {
			loadEventNode.writeToStream(msg);
		}
		catch (IOException e) {
			LOGGER.error("Error writing discharge unit bento message to stream", e);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}

		// Pending Hibernate changes are flushed before the handler sends the load, so the handler
		// works from the current database state.
		HibernateApi.getInstance().flush();

		updateCheLoginName(inLdData.getCheShortName());
		IEcHandler ec = getEcHandler();
		// A null reply makes the extractor throw, which is rethrown as
		// XPS_TPC_ERROR_WITH_MESSAGE_CONTENTS with the printed outgoing message.
		Message response = ec.handleVesselLoad(msg, ContextHelper.getThreadYard());
		Map<String,Object> resultFromXPS;
		try {
			resultFromXPS = extractHatchclerkResponseFromBentoMessage(response);
		} catch (BizViolation bv) {
			LOGGER.error("Error writing load unit bento message " + msg + " to stream" , bv);
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR_WITH_MESSAGE_CONTENTS, null,
					loadEventNode.getPrintStreamLayout());
		}

		//Check for XPS error
		Integer xpsResultCode = (Integer) resultFromXPS.get("result");
		Boolean isSuccess = xpsResultCode != null && xpsResultCode >= 0;
		if(!isSuccess){
			throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_LOAD_OR_SHIFT_UNIT, null, resultFromXPS.get("error-message"));
		}

		//Copy TBD properties over to the new unit (UFV) and mark the TBD unit for deletion
		int mergeCtr = 0;
		// mergeCtr indexes flags, gkeys and units together; flags {false, true, false, false}
		// merge the gkey at index 1 into the second unit. Each failure is logged, and the
		// remaining units continue.
		for (boolean b : inTbdMergeReqd) {
			if (b) {
				TbdUnit tbdUnit = null;
				try {
					tbdUnit = (TbdUnit) HibernateApi.getInstance().load(TbdUnit.class, inTbdUnitGkeys[mergeCtr]);
					tbdUnit.setTbduIsPendingDelete(Boolean.TRUE);
					tbdUnit.copyTBDPropertiesToUfv(inLdData.getUnits().get(mergeCtr).getUfv());
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("TBD UNIT MARKED FOR DELETION " + tbdUnit.getTbduGkey());
					}
				} catch (Exception e) {
					LOGGER.error("FAILED to load and mark TBDUnit for Deletion with gkey " + inTbdUnitGkeys[mergeCtr], e);
				}
			}
			mergeCtr++;
		}
	}

	private void loadUnitInternal(@NotNull LoadDischargeTransactionInfo inLoadData,
								  boolean inIsShiftOnSameCarrier, @NotNull Boolean[] inTbdMergeReqd,
								  @NotNull Serializable[] inTbdUnitGkeys) throws BizViolation {
		// The CHE login name is updated before the handler runs, just as on the XPS path.
		UnitHandler handler = new UnitHandler();
		updateCheLoginName(inLoadData.getCheShortName());

		BentoNode nodeToSendToECN4;
		/*
		 * only form an ECN4 message if ec is going to call something
		 */
		boolean bizViolationReceived = false;
		// The vessel-load bento message is only formed when UnitHandler reports it should send to
		// ECN4. Otherwise a node named DO NOT INVOLVE ECN4 is passed to the handler.
		if (handler.shouldSendMsgToECN4()) {
			// if config wants msgs to xps, go ahead and form the ec message
			nodeToSendToECN4 = formBentoMsgForVesselLoad(inLoadData, inIsShiftOnSameCarrier, inTbdMergeReqd, inTbdUnitGkeys);
		}
		else {
			// xps will not be involved
			nodeToSendToECN4 = new BentoNode("DO NOT INVOLVE ECN4");
		}
		handler.loadUnit(inLoadData, inIsShiftOnSameCarrier, inTbdUnitGkeys, nodeToSendToECN4);
	}

	@NotNull
	BentoNode formBentoMsgForVesselLoad(@NotNull LoadDischargeTransactionInfo inLdData,
			boolean inIsShiftOnSameCarrier, @NotNull Boolean[] inTbdMergeReqd, @NotNull
			Serializable[] inTbdUnitGkeys) {

		// Without an operator, complex or facility in the thread context, an empty BentoNode is
		// returned after an error log.
		if (ContextHelper.getThreadOperator() == null || ContextHelper.getThreadComplex() == null ||
				ContextHelper.getThreadFacility() == null) {
			LOGGER.error("formBentoMsgForVesselLoad: Cannot retrieve Complex, Facility or Yard from ContextHelper");
			return new BentoNode();
		}

		int messageId = 20010;

		String userId = ContextHelper.getThreadUserId() != null ? ContextHelper.getThreadUserId() : "NULL user";
		String op = ContextHelper.getThreadOperator().getOprId();
		String complex = ContextHelper.getThreadComplex().getCpxId();
		String fcy = ContextHelper.getThreadFacility().getFcyId();
		String scopeString = op + "/" + complex + "/" + fcy;
		String vesselVisitRef = inLdData.getVisitDetails().getCvdCv().getCvId();
		BentoNode loadEventNode = new BentoNode("EcEvent");

		// The event type and description both follow the shift flag: vesselShiftOnBoard for a
		// shift and vesselLoad otherwise.
		if (inIsShiftOnSameCarrier) {
			loadEventNode.addString("eventType", "vesselShiftOnBoard");
		}
		else {
			loadEventNode.addString("eventType", "vesselLoad");
		}

		loadEventNode.addInstant("eventTime", ArgoUtils.timeNow());
		loadEventNode.addString("eventScope", scopeString);
		loadEventNode.addString("eventUser", userId);
		loadEventNode.addString("eventChe", inLdData.getCheShortName());
		loadEventNode.addString("eventVesselRef", vesselVisitRef);
		// eventRerouteFlexibleMtyAllowed mirrors the AUTOSTOW_ALLOW_REROUTING_EMPTIES setting for
		// the thread's user context.
		loadEventNode.
				addBoolean("eventRerouteFlexibleMtyAllowed", InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES.
						isOn(ContextHelper.getThreadUserContext()));


		if (inIsShiftOnSameCarrier) {
			loadEventNode.addString("eventDescription", "Shift container on vessel");
		}
		else {
			loadEventNode.addString("eventDescription", "Load container to vessel");
		}

		//Add "liftMode" attribute
		addLiftMode(loadEventNode, inLdData.getLiftModeEnum());

		BentoNode eventSubjects = loadEventNode.addNewChildNode("eventSubjects");
		// locCtr counts every unit, including those without an equipment id, so merge flags and
		// gkeys stay aligned with the transaction's unit order.
		int locCtr = 0;
		for (LoadDischargeUnitInfo ldUnit : inLdData.getUnits()) {
			String digit = ldUnit.getEquipID();
			String loc = ldUnit.getLoc();

			if (digit == null) {
				locCtr++;
				continue;
			}

			BentoNode eventSubject = eventSubjects.addNewChildNode("eventSubject");
			eventSubject.addString("eventEquipment", digit);

			if(inTbdMergeReqd[locCtr]) {
				// A TBD gkey is sent only for units flagged for merge, cast to Long as the
				// validator paths store it.
				eventSubject.addLong("eventTbdUnitGKey", (Long) inTbdUnitGkeys[locCtr]);
			}

			// The first letter of the location type's key becomes eventLocType, with the id from
			// UnitHandlerUtils. eventLocSlot keeps the raw location string.
			Tuple<LocTypeEnum, String> locTypeAndId = UnitHandlerUtils.getLoadEventLocationData(vesselVisitRef, loc);
			String evtLocType = locTypeAndId.getFirst().getKey().substring(0, 1);
			String evtLocId = locTypeAndId.getSecond();
			eventSubject.addString("eventLocType", evtLocType);
			eventSubject.addString("eventLocId", evtLocId);

			eventSubject.addString("eventLocSlot", loc);

			locCtr = locCtr+1;
		}

		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Constructed Message ID :" + messageId);
			LOGGER.info("Constructed Message : " + loadEventNode.writeToBentoTextString());
		}
		return loadEventNode;
	}

	/**
	 * @param inMsg
	 * @return the result map
	 * @throws BizViolation
	 */
	private static Map<String,Object> extractRailInspResponseFromBentoMessage(Message inMsg) throws BizViolation {

		// Reads the reply with a default result of -1, so a message without data reads as a
		// failure.
		Map<String,Object> resultMap = new HashMap<String, Object>();
		int result = -1;
		return extractResponseFromBentoMessage(inMsg, resultMap, result);
	}


	/**
	 * Get the position from the XPS what they have calculated
	 *
	 * @param inMsg
	 * @param inMode
	 * @return the load positions and gkeys
	 * @throws BizViolation
	 */
	private static Map<String, Object> extractLoadPositionResponseFromBentoMessage(Message inMsg, String inMode) throws BizViolation {
		// Reads one position for single mode, two for twin, up to three for tandem and up to four
		// for quad. Candidate gkeys are read for every successful reply, whatever the mode.
		BentoNode resultNode;
		Map<String,Object> resultMap = new HashMap<String, Object>();
		int result = -1;
		String twinMode = "twin";
		String tandemMode = "tandem";
		String quadMode = "quad";
		if(inMsg == null){
			throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
		}

		MemoryStream mStream = inMsg.getData();

		resultMap.put("result", result);
		if(mStream != null) {
			mStream.prepareToRead();
			try {
				resultNode = new BentoNode(inMsg);
				if(LOGGER.isInfoEnabled())
				{
					LOGGER.info("constructMessage: ID " + inMsg.getMessageID() + ": " + resultNode.writeToBentoTextString());
				}
				result = resultNode.getInteger("result");
				resultMap.put("result", result);

				if(result >= 0) {

					//Position 1
					int suffix = 1;
					resultMap.put(("loadPos" + suffix), resultNode.getString(("loadPos" + suffix)));

					// For positions one and two, the tbdGkey is stored when present. Otherwise the
					// ufvGkey is stored, as -1 if that is missing too.
					Long tbdGkey1 = resultNode.getLong(("tbdGkey" + suffix), -1);
					if(tbdGkey1.equals(-1L)) {
						long ufvGkey1 = resultNode.getLong(("ufvGkey" + suffix), -1);
						resultMap.put(("ufvGkey" + suffix), ufvGkey1);
					}
					else {
						resultMap.put(("tbdGkey" + suffix), tbdGkey1);
					}

					// Candidates are read as candidateUFVGkeyN, falling back to candidateTBDGkeyN
					// at each index. The scan ends at the first index where neither is present, so
					// UFV at 1, TBD at 2 and nothing at 3 gives two entries.
					for (int i = 1; ; i++) {

						String cGkey = "candidateUFVGkey" + i;
						Long cGkeyVal = resultNode.getLong(cGkey, -1);
						if (cGkeyVal.equals(-1L)) {
							cGkey = "candidateTBDGkey" + i;
							cGkeyVal = resultNode.getLong(cGkey, -1);
							if (cGkeyVal.equals(-1L)) {
								break;
							} else {
								resultMap.put(cGkey, cGkeyVal);
							}
						} else {
							resultMap.put(cGkey, cGkeyVal);
						}
					}

					if(inMode != null && (twinMode.equalsIgnoreCase(inMode) || tandemMode.equalsIgnoreCase(inMode) || quadMode.equalsIgnoreCase(inMode))) {
						//Position 2 for twin, tandem or quad moves
						suffix = 2;
						resultMap.put(("loadPos" + suffix), resultNode.getString(("loadPos" + suffix)));

						Long tbdGkey2 = resultNode.getLong(("tbdGkey" + suffix), -1);
						if (tbdGkey2.equals(-1L)) {
							long ufvGkey2 = resultNode.getLong(("ufvGkey" + suffix), -1);
							resultMap.put(("ufvGkey" + suffix), ufvGkey2);
						} else {
							resultMap.put(("tbdGkey" + suffix), tbdGkey2);
						}
					}

					if(tandemMode.equalsIgnoreCase(inMode) || quadMode.equalsIgnoreCase(inMode)) {
						//Position 3 for tandem or quad moves
						suffix = 3;
						// Positions three and four are optional and are added only when their
						// loadPos is present. Their tbdGkey is stored even when it is -1, with no
						// ufvGkey fallback.
						String loadPos3 = resultNode.getString(("loadPos" + suffix), null);
						if (loadPos3 != null) {
							resultMap.put(("loadPos" + suffix), loadPos3);
							Long tbdGkey3 = resultNode.getLong(("tbdGkey" + suffix), -1);
							resultMap.put(("tbdGkey" + suffix), tbdGkey3);
						}
					}

					if(quadMode.equalsIgnoreCase(inMode)) {
						//Position 4 for quad moves
						suffix = 4;
						String loadPos4 = resultNode.getString(("loadPos" + suffix), null);
						if (loadPos4 != null) {
							resultMap.put(("loadPos" + suffix), loadPos4);
							Long tbdGkey4 = resultNode.getLong(("tbdGkey" + suffix), -1);
							resultMap.put(("tbdGkey" + suffix), tbdGkey4);
						}
					}
				}
				else if(resultNode != null){
					// A negative result keeps only the error message, which is empty if the reply
					// has none.
					resultMap.put("error-message", resultNode.getString("error-message", ""));
				}
			}
			catch (IOException e) {
				throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
			}
		}
		if(LOGGER.isInfoEnabled())
		{
			LOGGER.info("Bento Response from XPS for Load position request : " + resultMap.get("result"));
		}
		return resultMap;
	}


	/**
	 * Posts an XpsMessageTask for the given unit facility visit to the XPS message context of the thread's yard.
	 *
	 * @param inUfv the UnitFacilityVisit that changed.
	 * @param inFieldChanges the field changes that occurred on the unit.
	 */
	private static void createXPSTaskForUnitFieldChanges(UnitFacilityVisit inUfv, FieldChanges inFieldChanges) {
		LogUtils.forceLogAtDebug(LOGGER, "Creating XpsMessageTask for UFV with ObCV: " + inUfv.getUfvObCv() +
				" Intended ObCV: " + inUfv.getUfvIntendedObCv() + " Actual ObCV: " + inUfv.getUfvActualObCv() +
				" and FieldChanges: " + inFieldChanges);

		IXpsMessageContextFactory contextFactory = (IXpsMessageContextFactory) Roastery.getBean("xpsMessageContextFactory");
		IXpsMessageContext context = contextFactory.getXpsMessageContextForYard(ContextHelper.getThreadYard());

		// Without a message context for the thread's yard, no task is posted and only a warning is
		// logged.
		if (context == null) {
			LOGGER.warn("Could not create XPS MessageTask as XpsMessageContext was null for yard " + ContextHelper.getThreadYardKey());
			return;
		}

		// The task is created from the visit alone, through the mediator for the visit's table id.
		// inFieldChanges only appears in the debug log above.
		context.getXpsMessageTaskProcessor().postTask(
				XpsMessageTask.createTask(context, inUfv, context.getMediator(XpsDbManagerId.getTableId(inUfv)), false));
		LogUtils.forceLogAtDebug(LOGGER, "postTask for unit is completed.");
	}

	/**
	 * Decides whether N4 performs the hatch clerk load or shift.
	 *
	 * @param inIsShiftOnSameCarrier
	 * @return  true if n4 should do the load hatch clerk execution, false otherwise
	 */
	boolean hcLoadPerformedByN4(boolean inIsShiftOnSameCarrier) {

		// Shift and load are configured separately: a shift checks the shift-on-board mechanism,
		// and a plain load checks the vessel-load mechanism.
		if (inIsShiftOnSameCarrier) {
			return BentoUtils.bentoProcessingMechanismShiftOnBoardSetToN4();
		}

		return BentoUtils.bentoProcessingMechanismVslLoadSetToN4();

	}

	private static final Logger LOGGER = Logger.getLogger(UnitLoadDischarge.class);


}
