/*
 * Applies field-by-field updates from XPS to an existing WorkInstruction. Most setters write
 * straight to the wrapped instruction, some convert a raw XPS code through SparcsInventoryUtils
 * first, and some ignore the value. Unit keys and location parts are only staged in fields,
 * because resolving a position needs the unit's equipment length, so finishUpdate must run after
 * all setters. finishUpdate links the TbdUnit or UnitYardVisit, then resolves the new position and
 * may reject it, then relinks the work queue, and may trigger downstream deletion and move-history
 * distance updates. Guards in several setters keep some existing values, such as transfer decking
 * restrictions and positive distances.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoControlUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WaMovePurposeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.sparcsio.SparcsConsts;
import com.talbero.argo.business.xps.mediators.IXpeWorkInstructionMutator;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.atoms.DeckingRestrictionEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.hibernate.ObjectNotFoundException;

/**
 * <p>Class for impacting Work Instruction updates from XPS</p>
 *
 */
public class XpwWorkInstruction implements IXpeWorkInstructionMutator {

	/**
	 * Shared by all instances; used for warnings on OTHR move kinds, data-loss errors and rejected
	 * position rollbacks.
	 */
	private static final Logger LOGGER = Logger.getLogger(XpwWorkInstruction.class);

	/**
	 * Staged by setWorkinstructionContainerPkey; finishUpdate looks the UnitYardVisit up by this
	 * only when the staged gkey is null or zero.
	 */
	private Serializable _uyvPkey;
	/**
	 * Staged by setWorkinstructionContainerGkey; finishUpdate casts it to Long, so it must hold a
	 * Long or null.
	 */
	private Serializable _uyvGkey;
	private Long _tbdPkey;
	/**
	 * A nonzero value makes finishUpdate link a TbdUnit instead of a UnitYardVisit, and _tbdPkey
	 * is then copied onto that TbdUnit.
	 */
	private Long _tbdGkey;
	/**
	 * Scope key passed to each findByPkey lookup here: Che, UnitYardVisit and WorkQueue.
	 */
	private final Serializable _yardGkey;
	/**
	 * Most setters write to this instruction immediately rather than staging the value.
	 */
	private final WorkInstruction _wi;
	/**
	 * The staged location parts below are compared with the current position and resolved in
	 * finishPositionUpdate; rejectPositionChange rewrites them from the old position.
	 */
	private LocTypeEnum _locQualifier;
	private String _locId;
	private String _locSlot;
	private String _locOrientation;
	/**
	 * Kept as a Long but compared with the stored position as a string.
	 */
	private Long _locSlotOnCarriage;

	public XpwWorkInstruction(Serializable inYardGkey, WorkInstruction inWi) {
		_yardGkey = inYardGkey;
		_wi = inWi;
	}

	@Override
	public void setWorkinstructionGkey(Long inGkey) {
		// Noop, as Gkey is not used.
	}

	@Override
	public void setWorkinstructionPkey(Long inPkey) {
		_wi.setWiPkey(inPkey);
	}

	@Override
	public void setWorkinstructionContainerGkey(Long inContainerGkey) {
		_uyvGkey = inContainerGkey;
	}

	@Override
	public void setWorkinstructionContainerPkey(Long inContainerPkey) {
		_uyvPkey = inContainerPkey;
	}

	@Override
	public void setWorkinstructionTbdGkey(Long inTbdUnitGkey) {
		_tbdGkey = inTbdUnitGkey;
	}

	@Override
	public void setWorkinstructionTbdPkey(Long inTbdUnitPkey) {
		_tbdPkey = inTbdUnitPkey;
	}

	@Override
	public void setWorkinstructionMoveNumber(Double inMoveNumber) {
		_wi.setWiMoveNumber(inMoveNumber);
	}

	@Override
	public void setWorkinstructionTranGkey(Long inTranGkey) {
		// Noop
	}

	@Override
	public void setWorkinstructionQueueReference(Long inWqPkey) {
		_wi.setWiWqPkey(inWqPkey);
	}

	@Override
	public void setWorkinstructionTimeStamp(Date inTimeStamp) {
		// Writes the same field as setWorkinstructionModifiedTime, so whichever of the two runs
		// last wins.
		_wi.setWiTimeModified(inTimeStamp);
	}

	@Override
	public void setWorkinstructionSequence(Long inSequence) {
		_wi.setWiSequence(inSequence);
	}

	@Override
	public void setWorkinstructionRangeReference(Long inRangeReference) {
		_wi.setWiArPkey(inRangeReference);
	}

	@Override
	public void setWorkinstructionECHold(Long inECHold) {
		// The raw XPS value is converted to its N4 enum before being stored; the other
		// SparcsInventoryUtils calls below follow the same pattern.
		_wi.setWiEcHold(SparcsInventoryUtils.getN4EcHold(inECHold));
	}

	@Override
	public void setWorkinstructionIntendedCheId(Long inIntendedCheId) {
		_wi.setWiIntendedCheIndex(inIntendedCheId);
	}

	@Override
	public void setWorkinstructionMoveKind(String inMoveKind) {
		WiMoveKindEnum newMoveKind = SparcsInventoryUtils.getN4MoveKind(inMoveKind);
		// An OTHR result is still stored below; the warnings only record the user context, the
		// instruction and its from and to location types.
		if (WiMoveKindEnum.Other.equals(newMoveKind)) {
			LOGGER.warn("Move kind has been changed to OTHR!" + ContextHelper.getThreadUserContext());
			LOGGER.warn("For " + _wi.describeWi());
			LocPosition fromPosition = _wi.getWiFromPosition();
			LocPosition toPosition = _wi.getWiToPosition();
			if (fromPosition != null && toPosition != null) {
				LocTypeEnum fromLocType = fromPosition.getPosLocType();
				LocTypeEnum toLocType = toPosition.getPosLocType();
				LOGGER.warn("From location type " + fromLocType.getKey() + "; To location type " + toLocType.getKey());
			} else {
				LOGGER.error("From or To location in null " + _wi.describeWi());
			}
		}
		_wi.setWiMoveKind(newMoveKind);
	}

	@Override
	public void setWorkinstructionCarrierLocType(Character inCarrierLocType) {
		// A null Character is replaced by a blank before conversion, because unboxing null into a
		// char would throw.
		char locTypeChar = (inCarrierLocType == null) ? ' ' : inCarrierLocType;
		_wi.setWiCarrierLocType(SparcsInventoryUtils.getN4LocationQualifier(locTypeChar, false));
	}

	@Override
	public void setWorkinstructionCarrierLocId(String inCarrierLocId) {
		_wi.setWiCarrierLocId(inCarrierLocId);
	}

	@Override
	public void setWorkinstructionLocType(Character inLocType) {
		// Only staged here; the position itself is rebuilt in finishPositionUpdate.
		_locQualifier = SparcsInventoryUtils.getN4LocationQualifier(inLocType, false);
	}

	@Override
	public void setWorkinstructionLocId(String inLocId) {
		// The id "LPC" is stored as "MAIN"; any other id, including null, is kept as given.
		if (StringUtils.equals(inLocId, "LPC")) {
			_locId = "MAIN";
		} else {
			_locId = inLocId;
		}
		// An empty (not null) id on a Receival instruction is filled with the id of the unit's
		// actual inbound carrier visit, provided every object in that chain exists. Because the
		// move kind is read from the instruction, the result depends on whether
		// setWorkinstructionMoveKind ran first.
		if (_locId != null && _locId.isEmpty() && WiMoveKindEnum.Receival.equals(_wi.getWiMoveKind()) && _wi.getWiUyv() != null
				&& _wi.getWiUyv().getUyvUfv() != null && _wi.getWiUyv().getUyvUfv().getUfvActualIbCv() != null) {
			_locId = _wi.getWiUyv().getUyvUfv().getUfvActualIbCv().getCvId();
		}
	}

	@Override
	public void setWorkinstructionLocSlot(String inLocSlot) {
		_locSlot = inLocSlot;
	}

	@Override
	public void setWorkinstructionLocOrientation(Long inDoorDirection) {
		// L_DOOR_SAME only sets the orientation and leaves the door direction as it is
		_locOrientation = SparcsInventoryUtils.getN4DoorDirection(inDoorDirection).getKey();
		// For any other value, the door direction on the instruction is also updated through the
		// shared setter, in addition to the staged orientation.
		if (!SparcsConsts.L_DOOR_SAME.equals(inDoorDirection)) {
			setWorkinstructionDoorDirection(inDoorDirection);
		}
	}

	@Override
	public void setWorkinstructionLocSlotOnCarriage(Long inLocSlotOnCarriage) {
		_locSlotOnCarriage = inLocSlotOnCarriage;
	}

	/**
	 * Overload taking an already converted enum; rejectPositionChange uses it to restore the old
	 * location type without a char conversion.
	 */
	public void setWorkinstructionLocType(LocTypeEnum inLocTypeEnum) {
		_locQualifier = inLocTypeEnum;
	}

	@Override
	public void setWorkinstructionPlannerId(Long inPlannerId) {
		_wi.setWiPlannerCreate(inPlannerId);
	}

	@Override
	public void setWorkinstructionPlanTime(Date inPlanTime) {
		_wi.setWiTimeCreated(inPlanTime);
	}

	@Override
	public void setWorkinstructionHistoryPowReference(Long inHistoryPowReference) {
		_wi.setMvhsPowPkey(inHistoryPowReference);
	}

	@Override
	public void setWorkinstructionTruckVisitReference(Long inTruckVisitReference) {
		_wi.setWiTruckVisitRef(inTruckVisitReference);
	}

	@Override
	public void setWorkinstructionModifierId(Long inModifierId) {
		_wi.setWiPlannerModify(inModifierId);
	}

	@Override
	public void setWorkinstructionModifiedTime(Date inModifiedTime) {
		_wi.setWiTimeModified(inModifiedTime);
	}

	@Override
	public void setWorkinstructionTZArrivalTime(Date inTZArrivalTime) {
		_wi.setMvhsTZArrivalTime(inTZArrivalTime);
	}

	@Override
	public void setWorkinstructionXpsObjectVersion(Long inXpsObjectVersion) {
		_wi.setWiXpsObjectVersion(inXpsObjectVersion);
	}

	@Override
	public void setWorkinstructionCreatedByTool(Long inCreatedByTool) {
		_wi.setWiCreateTool(SparcsInventoryUtils.getN4CreateTool(inCreatedByTool));
	}

	@Override
	public void setWorkinstructionEstimatedMoveTime(Date inEstimatedMoveTime) {
		_wi.setWiEstimatedMoveTime(inEstimatedMoveTime);
	}

	@Override
	public void setWorkinstructionServiceOrder(String inServiceOrder) {
		_wi.setWiServiceOrder(inServiceOrder);
	}

	@Override
	public void setWorkinstructionPoolLevel(Long inPoolLevel) {
		_wi.setWiPoolLevel(inPoolLevel);
	}

	@Override
	public void setWorkinstructionHistoryPoolRef(Long inHistoryPoolRef) {
		_wi.setMvhsPoolPkey(inHistoryPoolRef);
	}

	@Override
	public void setWorkinstructionChassisType(String inChassisType) {
		// Noop
	}

	@Override
	public void setWorkinstructionOriginalFromQual(String inOriginalFromQual) {
		_wi.setWiOriginalFromQual(inOriginalFromQual);
	}

	@Override
	public void setWorkinstructionAssignedChassId(String inAssignedChassId) {
		_wi.setWiAssignedChassId(inAssignedChassId);
	}

	@Override
	public void setWorkinstructionDoorDirection(Long inDoorDirection) {
		_wi.setWiDoorDirection(SparcsInventoryUtils.getN4DoorDirection(inDoorDirection));
	}

	@Override
	public void setWorkinstructionDeckingRestrict(Character inDeckingRestrict) {
		final DeckingRestrictionEnum newValue = SparcsInventoryUtils.getN4DeckingRestriction(inDeckingRestrict);
		DeckingRestrictionEnum oldValue = _wi.getWiDeckingRestrict();
		// NONE never replaces TRANSFER_DIRECT or TRANSFER_RACK. Any other combination, including
		// NONE over a non-transfer value, is converted again and stored.
		if (DeckingRestrictionEnum.NONE.equals(newValue) &&
				(DeckingRestrictionEnum.TRANSFER_DIRECT.equals(oldValue) || DeckingRestrictionEnum.TRANSFER_RACK.equals(oldValue))) {
			// a transfer restriction is not overwritten by NONE
		} else {
			_wi.setWiDeckingRestrict(SparcsInventoryUtils.getN4DeckingRestriction(inDeckingRestrict));
		}
	}

	@Override
	public void setWorkinstructionTwinWith(Character inTwinWith) {
		_wi.setWiTwinWith(SparcsInventoryUtils.getN4TwinWith(inTwinWith));
	}

	@Override
	public void setWorkinstructionSuspendState(Character inSuspendState) {
		_wi.setWiSuspendState(SparcsInventoryUtils.getN4WiSuspendState(inSuspendState));
	}

	@Override
	public void setWorkinstructionEcStateFetch(Character inEcStateFetch) {
		_wi.setWiEcStateFetch(SparcsInventoryUtils.getN4EcState(inEcStateFetch));
	}

	@Override
	public void setWorkinstructionEcStateDispatchRequest(Boolean inEcStateDispatch) {
		// ignored
	}

	@Override
	public void setWorkinstructionEcStateItvDispatchRequest(Boolean inEcStateItvDispatch) {
		// ignored
	}

	@Override
	public void setWorkinstructionTwinIntendedFetch(Boolean inTwinIntendedFetch) {
		_wi.setWiTwinIntendedFetch(inTwinIntendedFetch);
	}

	@Override
	public void setWorkinstructionTwinIntendedCarry(Boolean inTwinIntendedCarry) {
		_wi.setWiTwinIntendedCarry(inTwinIntendedCarry);
	}

	@Override
	public void setWorkinstructionTwinIntendedPut(Boolean inTwinIntendedPut) {
		_wi.setWiTwinIntendedPut(inTwinIntendedPut);
	}

	@Override
	public void setWorkinstructionIsLocked(Boolean inIsLocked) {
		_wi.setWiIsLocked(inIsLocked);
	}

	@Override
	public void setWorkinstructionIsConfirmed(Boolean inIsConfirmed) {
		_wi.setWiIsConfirmed(inIsConfirmed);
	}

	@Override
	public void setWorkinstructionIsDefiniteMove(Boolean inIsDefiniteMove) {
		_wi.setWiIsDefiniteMove(inIsDefiniteMove);
	}

	@Override
	public void setWorkinstructionIsIncrementCraneLane(Boolean inIsIncrementCraneLane) {
		_wi.setWiIsIncrementCraneLane(inIsIncrementCraneLane);
	}

	@Override
	public void setWorkinstructionIsBeingDeleted(Boolean inIsBeingDeleted) {
		_wi.setWiIsBeingDeleted(inIsBeingDeleted);
	}

	@Override
	public void setWorkinstructionIsShouldBeSent(Boolean inIsShouldBeSent) {
		_wi.setWiIsShouldBeSent(inIsShouldBeSent);
	}

	@Override
	public void setWorkinstructionIsSequencedByPwp(Boolean inIsSequencedByPwp) {
		_wi.setWiIsSequencedByPWP(inIsSequencedByPwp);
	}

	@Override
	public void setWorkinstructionIsIgnoreGateHold(Boolean inIsIgnoreGateHold) {
		_wi.setWiIsIgnoreGateHold(inIsIgnoreGateHold);
	}

	@Override
	public void setWorkinstructionGateTruckLicense(String inGateTruckLicense) {
		// no-op
	}

	@Override
	public void setWorkinstructionGateBatNumber(String inGateBatNumber) {
		// no-op
	}

	@Override
	public void setWorkinstructionGateDoorDirection(String inGateDoorDirection) {
		// no-op
	}

	@Override
	public void setWorkinstructionGatePositionOnTruck(String inGatePositionOnTruck) {
		// no-op
	}

	@Override
	public void setWorkinstructionGateTruckVisitGkey(Long inGateTruckVisitGkey) {
		// Null, zero or negative keys leave the existing truck visit gkey in place.
		if (inGateTruckVisitGkey != null && inGateTruckVisitGkey > 0) {
			_wi.setWiTvGkey(inGateTruckVisitGkey);
		}
	}

	@Override
	public void setWorkinstructionIsSwappableDelivery(Boolean inIsSwappable) {
		_wi.setWiIsSwappableDelivery(inIsSwappable);
	}

	@Override
	public void setWorkinstructionIsN4PickedQueue(Boolean inIsN4SpecifiedQueue) {
		_wi.setWiIsN4SpecifiedQueue(inIsN4SpecifiedQueue);
	}

	@Override
	public void setWorkinstructionGateTruckTransactionGkey(Long inGateTruckTransactionGkey) {
		_wi.setWiTranGkey(inGateTruckTransactionGkey);
	}

	@Override
	public void setWorkinstructionGateTranSeq(Long inGateTranSeq) {
		// A null sequence is stored as 0. Otherwise the long is narrowed with intValue, which
		// keeps only its low 32 bits; for example, 5 stays 5.
		if (inGateTranSeq != null) {
			Integer x = inGateTranSeq.intValue();
			_wi.setWiGateTranSeq(x);
		} else {
			_wi.setWiGateTranSeq(0);
		}
	}

	@Override
	public void setWorkinstructionIsWaterSide(Boolean inIsWaterSide) {
		// no-op
	}

	@Override
	public void setWorkinstructionIsTandemWithNext(Boolean inIsTandemWithNext) {
		_wi.setWiIsTandemWithNext(inIsTandemWithNext);
	}

	@Override
	public void setWorkinstructionIsTandemWithPrevious(Boolean inIsTandemWithPrevious) {
		_wi.setWiIsTandemWithPrevious(inIsTandemWithPrevious);
	}

	@Override
	public void setWorkinstructionYardMoveFilter(String inYardMoveFilter) {
		_wi.setWiYardMoveFilter(inYardMoveFilter);
	}

	@Override
	public void setWorkinstructionEmtTimeHorizonMin(Long inEmtTimeHorizon) {
		// Null and -1 both clear the horizon. Any value other than -2 is stored unchanged; for
		// example, 30 stays 30.
		if (inEmtTimeHorizon != null && inEmtTimeHorizon != -1L) {
			// -2 means: use the configured default
			if (inEmtTimeHorizon == -2L) {
				UserContext userContext = ContextHelper.getThreadUserContext();
				Long defaultValue;
				// Without a thread user context, the setting's built-in default is used instead of
				// the context-specific value.
				if (userContext == null) {
					defaultValue = InventoryConfig.DEFAULT_EMT_TIME_HORIZON_IN_MINUTES_FOR_YARD_MOVES_CREATED_BY_XPS_USER
							.getDefaultValue();
				} else {
					defaultValue = InventoryConfig.DEFAULT_EMT_TIME_HORIZON_IN_MINUTES_FOR_YARD_MOVES_CREATED_BY_XPS_USER
							.getValue(userContext);
				}
				_wi.setWiEmtTimeHorizonMin(defaultValue);
			} else {
				_wi.setWiEmtTimeHorizonMin(inEmtTimeHorizon);
			}
		} else {
			_wi.setWiEmtTimeHorizonMin(null);
		}
	}

	@Override
	public void setWorkinstructionCanPair(Boolean inCanPair) {
		// ignored
	}

	@Override
	public void setWorkinstructionPairWith(String inPairWith) {
		_wi.setWiPairWith(inPairWith);
	}

	@Override
	public void setWorkinstructionIsBIMSwappable(Boolean inIsBIMSwappable) {
		_wi.setWiIsBimSwappable(inIsBIMSwappable);
	}

	@Override
	public void setWorkinstructionHasActiveAlarm(Boolean inHasActiveAlarm) {
		// not persisted
	}

	@Override
	public void setWorkinstructionAssignedYardCraneRef(Long inAssignedYardCraneRef) {
		// Not used
	}

	@Override
	public void setWorkinstructionYardCraneSequence(Long inYardCraneSequence) {
		// Not used
	}

	@Override
	public void setWorkinstructionActualSequence(Long inActualSequence) {
		_wi.setWiActualSequence(inActualSequence);
	}

	@Override
	public void setWorkinstructionActualVesselTwin(Long inActualTwinRef) {
		_wi.setWiActualVesselTwinWiPkey(inActualTwinRef);
	}

	@Override
	public void setWorkinstructionHistoryStartDistance(Long inHistoryStartDistance) {
		// an existing positive start distance is kept
		if (inHistoryStartDistance != null && inHistoryStartDistance > 0 && ((_wi.getMvhsDistToStart() == null)
																					 || (_wi.getMvhsDistToStart() <= 0))) {
			// Example: a stored 0 with an incoming 120 becomes 120, while a stored 80 with an
			// incoming 120 stays 80.
			_wi.setMvhsDistToStart(inHistoryStartDistance);
		}
	}

	@Override
	public void setWorkinstructionHistoryCarryDistance(Long inHistoryCarryDistance) {
		// only positive distances are taken
		if (inHistoryCarryDistance != null && inHistoryCarryDistance > 0) {
			_wi.setMvhsDistOfCarry(inHistoryCarryDistance);
		}
	}

	@Override
	public void setWorkinstructionIsStrictLoad(Boolean inIsStrictLoad) {
		_wi.setWiIsStrictLoad(inIsStrictLoad);
	}

	/**
	 * Set the nominated (i.e. preferred) Che.
	 *
	 * @param inNominatedChe the Pkey of the nominated Che, or null to reset it
	 */
	@Override
	public void setWorkinstructionNominatedChe(Long inNominatedChe) {
		// Both null and 0 clear the nominated Che.
		if (inNominatedChe == null || inNominatedChe == 0) {
			_wi.setWiNominatedChe(null);
		} else {
			Che nomChe = Che.findByPkey(_yardGkey, inNominatedChe);
			// When the lookup returns null, the previously nominated Che is left unchanged rather
			// than cleared.
			if (nomChe != null) {
				_wi.setWiNominatedChe(nomChe);
			}
		}
	}

	@Override
	public void setWorkinstructionConfMoveStage(Long inConfMoveStage) {
		_wi.setWiConfirmedMoveStage(SparcsInventoryUtils.getN4MoveStage(inConfMoveStage));
	}

	@Override
	public void setWorkinstructionTwistLockType(Long inTwistLockType) {
		_wi.setWiTwistLockType(SparcsInventoryUtils.getN4TwistLockType(inTwistLockType));
	}

	/**
	 * Runs after all setters in a fixed order: link the unit, update the position, relink the work
	 * queue, then the vessel-discharge follow-ups. Values the setters already wrote to the
	 * instruction are not undone if this throws.
	 */
	@Override
	public void finishUpdate() {
		/* Position must be updated after the UnitYardVisit, as we need Unit (via Gkey) to resolve the position */
		final EquipBasicLengthEnum eqLength;
		// A nonzero TbdUnit gkey takes precedence: the hydrated TbdUnit is linked and the
		// UnitYardVisit link is cleared, so at most one of the two links remains set.
		if (_tbdGkey != null && _tbdGkey != 0) {
			TbdUnit tbdUnit = TbdUnit.hydrate(_tbdGkey);
			_wi.setWiTbdUnit(tbdUnit);
			_wi.setWiUyv(null);
			tbdUnit.setTbduPkey(_tbdPkey);
			EquipType type = tbdUnit.getTbduEquipType();
			// With no equipment type on the TbdUnit, the length defaults to BASIC20.
			eqLength = type == null ? EquipBasicLengthEnum.BASIC20 : type.getEqtypBasicLength();
		} else {
			UnitYardVisit uyv = _wi.getWiUyv();
			Serializable priorValue = uyv == null ? null : uyv.getUyvGkey();

			// The UnitYardVisit is looked up only when none is linked or its gkey differs from the
			// staged one; a matching link is reused as is.
			if (uyv == null || !(uyv.getUyvGkey().equals(_uyvGkey))) {
				LOGGER.debug("Setting the UnitYardVisit for WI(" + _wi.getWiPkey() + "). Prior Value is " + priorValue
						+ ". New Value is " + _uyvGkey);
				// The cast requires the staged container gkey to be a Long; a null or 0 value
				// falls through to the pkey lookup.
				Long uyvGkeyLong = (Long) _uyvGkey;
				if (uyvGkeyLong != null && uyvGkeyLong != 0) {
					LOGGER.debug("Looking up UYV by Gkey " + _uyvGkey);
					try {
						// A BizFailure from hydrate is logged and treated as not found, which
						// leads to the data-loss failure below.
						uyv = UnitYardVisit.hydrate(_uyvGkey);
					} catch (BizFailure ex) {
						LOGGER.error(ex);
						uyv = null;
					}
				} else // This is expected when we are seeding the N4DB using XPS
				{
					LOGGER.error("Looking up UYV by Pkey (" + _uyvPkey + "). This is only expected when seeding the N4 "
							+ "database using XPS as the data source.");
					uyv = UnitYardVisit.findByPkey(_yardGkey, _uyvPkey);
				}
				// An unresolved unit aborts the update with a programming failure before the
				// position or work queue is touched.
				if (uyv == null) {    // This is a data-loss scenario.
					final String errString = "finishUpdate: DATA LOSS: Could not resolve Unit for WorkInstruction, wiGkey="
							+ _wi.getWiGkey() + " uyvGkey=" + _uyvGkey + " uyvPkey=" + _uyvPkey + " wqPkey="
							+ _wi.getWiWqPkey() + " position=" + _wi.getWiPosition();
					LOGGER.error(errString);
					throw BizFailure.createProgrammingFailure(errString);
				}
				_wi.setFieldValue(MovesField.WI_UYV, uyv.getUyvGkey());
			}

			// The length comes from the visit returned by getUyvUfv, for both a reused and a newly
			// resolved UnitYardVisit.
			eqLength = uyv.getUyvUfv().getBasicLength();
			// Clears any TbdUnit link, so only the UnitYardVisit link remains.
			_wi.setWiTbdUnit(null);
		}

		finishPositionUpdate(eqLength);

		// The queue is relinked only when the staged pkey is nonzero and differs from the linked
		// queue's pkey. For example, staged 42 with linked 42 does nothing, and a staged 0 or null
		// keeps the current queue.
		Long newWqPkey = _wi.getWiWqPkey();
		WorkQueue wiWq = _wi.getWiWorkQueue();
		Long oldWqPkey = wiWq == null ? null : wiWq.getWqPkey();
		if (newWqPkey != null && newWqPkey != 0 && !newWqPkey.equals(oldWqPkey)) {
			WorkQueue newWq = WorkQueue.findByPkey(_yardGkey, newWqPkey);
			// A missing queue is only logged; the instruction's queue is still set, to null.
			if (newWq == null) {
				LOGGER.error("WI update processed before the new work queue is persisted in the database. WQ" + " will "
						+ "be null for " + newWqPkey + " " + _wi.describeWi());
			}
			_wi.setWiWorkQueue(newWq);
		}
		// Applies only to vessel discharges with plan propagation on and no gkey on the
		// instruction. Similar downstream instructions are deleted when isIntraVesselVisit accepts
		// the resolved inbound visit.
		if (_wi.isVesselDisch() && CarrierVisibilitySetting.shouldPropagatePlans() && _wi.getWiGkey() == null) {
			CarrierVisit wiCv = _wi.resolveInboundCarrierVisit();
			if (_wi.isIntraVesselVisit(wiCv)) {
				_wi.fetchAndDeleteSimilarWorkInstructionsDownstream();
			}
		}
		// The warning is logged every time the instruction qualifies, but distances are recomputed
		// only when the ITV Che passes isUtrChe.
		if (isValidWiForDistCalculation()) {
			Che itvChe = _wi.getWiItv();
			LOGGER.warn("XpwWorkInstruction isVesselDisch and Itv is not null and distances are null ");
			if (itvChe != null && itvChe.isUtrChe()) {
				LOGGER.warn("XpwWorkInstruction isVesselDisch and UTR is ITV che " + itvChe.toString());
				getArgoControlUtils().updateWiMoveHistoryDistances(_wi.getWiItvWorkAssignment(), itvChe);
			}
		}
	}


	/**
	 * Resolve the location of this position, from harvested field values, and set it on the work instruction.
	 *
	 * @param inEqLength basic length of the equipment, used to resolve the position
	 */
	void finishPositionUpdate(EquipBasicLengthEnum inEqLength) {
		// Any staged part that differs from the current position, or the absence of a current
		// position, triggers re-resolution. The slot on carriage is compared as a string, so a
		// staged 3 matches a stored "3".
		LocPosition pos = _wi.getWiPosition();
		String locPosOnCarriageStr = (_locSlotOnCarriage == null) ? null : _locSlotOnCarriage.toString();
		boolean isPositionChanged = (pos == null)
											|| !(StringUtils.equals(_locSlot, pos.getPosSlot())
											&& StringUtils.equals(_locId, pos.getPosLocId()) && StringUtils.equals(
						_locOrientation,
						pos.getPosOrientation()) && ObjectUtils.equals(_locQualifier, pos.getPosLocType())
											&& StringUtils.equals(locPosOnCarriageStr, pos.getPosSlotOnCarriage()));
		if (isPositionChanged) {
			// Resolved from the staged parts and the length passed in by finishUpdate.
			LocPosition newPos = LocPosition.resolvePosition(_wi.getWiFacility(),
					_locQualifier,
					_locId,
					_locSlot,
					_locOrientation,
					inEqLength);

			// An invalid slot-on-carriage value is logged and dropped, and the rest of the new
			// position is kept.
			try {
				newPos.updatePosSlotOnCarriage(locPosOnCarriageStr);
			}
			catch (BizViolation inBizViolation) {
				LOGGER.error("XPS sent invalid pos on carriage value for wi :" + _wi.describeWi());
				newPos.setPosSlotOnCarriage(null);
			}

			LocPosition oldPos = _wi.getWiPosition();

			// An ObjectNotFoundException while reading the inbound visit is logged and leaves cv
			// null, which disables only the last rejection rule.
			CarrierVisit cv = null;
			try {
				cv = _wi.getWiUfv() != null ? _wi.getWiUfv().getInboundCarrierVisit() : null;
			} catch (ObjectNotFoundException inEx) {
				LOGGER.error(inEx);
			}

			// First rule: while an automated Che carries the unit, a move between two protected
			// yard positions in the same bin is rejected.
			if (_wi.getWiItv() != null && _wi.getWiItv().isAutomatedChe() && _wi.isBeingCarried() && (oldPos != null)
					&& (newPos != null)
					&& oldPos.isProtectedYardPosition() && newPos.isProtectedYardPosition() && newPos.getPosBin()
							   .equals(oldPos.getPosBin())) {
				StringBuffer wiStatus = new StringBuffer();
				Priority logPriority = _wi.getPriorityForLoggingImportantFieldChange(wiStatus);
				LOGGER.log(logPriority,
						"Rejecting attempt to rollback pos of ...." + wiStatus + " " + _wi.describeWi() + " to " + newPos);
				// rejectPositionChange restores the staged fields from the old position, and
				// clearing the flag keeps that old position on the instruction.
				rejectPositionChange(oldPos);
				isPositionChanged = false;
			} else if (_wi.getWiItv() != null && _wi.getWiItv().isAutomatedChe() && _wi.isBeingCarried() && (oldPos != null)
					&& (oldPos.isWatersideTransferPoint() || oldPos.isCantileverTransferPoint()) && (newPos != null)
					&& !newPos.isWatersideTransferPoint() && !newPos.isCantileverTransferPoint() && newPos.isYardPosition()) {
				// Second rule: while an automated Che carries the unit from a waterside or
				// cantilever transfer point to a yard position that is neither, the change is
				// rejected unless it moves to a different block and the ITV assignment is not an
				// active delivery.
				if (!isNewPositionInDifferentBlock(oldPos, newPos) || wiHasActiveItvDeliveryWa(_wi)) {
					StringBuffer wiStatus = new StringBuffer();
					Priority logPriority = _wi.getPriorityForLoggingImportantFieldChange(wiStatus);
					LOGGER.log(logPriority,
							"Rejecting attempt to rollback pos of ...." + wiStatus + " " + _wi.describeWi() + " to " + newPos);
					rejectPositionChange(oldPos);
					isPositionChanged = false;
				}
			} else if (_wi.isCarryOrPutComplete() && (oldPos != null) && !oldPos.isLandsideTransferPoint()
					&& (newPos != null) && newPos.isLandsideTransferPoint() && newPos.isYardPosition()) {
				// a completed carry or put is not moved back onto a landside transfer point
				StringBuffer wiStatus = new StringBuffer();
				Priority logPriority = _wi.getPriorityForLoggingImportantFieldChange(wiStatus);
				LOGGER.log(logPriority,
						"Rejecting attempt to rollback pos of .... " + wiStatus + " " + _wi.describeWi() + " to " + newPos);
				rejectPositionChange(oldPos);
				isPositionChanged = false;
			} else if (cv != null && CarrierVisibilitySetting.shouldPropagate() && cv.isInVisitRotation()
					&& getCvm().shouldRecreateWiOnCompleteOfShob(_wi)) {
				// Fourth rule: for an inbound visit in visit rotation with propagation on, when
				// the visibility manager says the instruction should be recreated, the new
				// position is dropped without resetting the staged fields.
				isPositionChanged = false;
			}

			if (isPositionChanged) {
				// Logged only when the instruction asks for suspect-update logging and the slot
				// changes or there is no prior position; the isEnabledFor check skips building the
				// message otherwise.
				if (_wi.shouldLogSuspectUpdates() && (pos == null || !StringUtils.equals(_locSlot, pos.getPosSlot()))) {
					StringBuffer wiStatus = new StringBuffer();
					Priority logPriority = _wi.getPriorityForLoggingImportantFieldChange(wiStatus);
					if (LOGGER.isEnabledFor(logPriority)) {
						if (oldPos == null) {
							LOGGER.log(logPriority,"Setting pos of " + wiStatus + " " + _wi.describeWi() + " to " + newPos);
						} else {
							LOGGER.log(logPriority,"Updating pos of " + wiStatus + " " + _wi.describeWi() + " to " + newPos);
						}
					}
				}
				// Reached only after every rejection rule has passed.
				_wi.setWiPosition(newPos);
			}
		}
	}

	/**
	 * True for a vessel discharge with an ITV work assignment whose carry or start distance is
	 * still null or non-positive; when both are positive, the distances are already known.
	 * Example: carry 150 with start 0 returns true.
	 */
	private boolean isValidWiForDistCalculation() {

		if (!_wi.isVesselDisch()) {
			return false;
		}
		if (_wi.getWiItvWorkAssignment() == null) {
			return false;
		}
		if (_wi.getMvhsDistOfCarry() != null && _wi.getMvhsDistOfCarry() > 0 && _wi.getMvhsDistToStart() != null
				&& _wi.getMvhsDistToStart() > 0) {
			return false;
		}
		return true;
	}

	private boolean wiHasActiveItvDeliveryWa(WorkInstruction inWi) {
		// True only for an ITV_DELIVER assignment with some active status; this blocks the
		// block-change exception in the second rollback rule.
		WorkAssignment wa = inWi.getWiItvWorkAssignment();
		return wa != null && WaMovePurposeEnum.ITV_DELIVER.equals(wa.getWorkassignmentMovePurposeEnum())
					   && wa.hasSomeActiveStatus();
	}

	private boolean isNewPositionInDifferentBlock(LocPosition inOldPosition, LocPosition inNewPosition) {
		// Fetched from Roastery by bean name on each call, like the other helper lookups below.
		IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
		return argoYardUtils.arePositionsInDifferentBlocks(inOldPosition, inNewPosition);
	}

	private void rejectPositionChange(LocPosition inOldPosition) {
		// Restoring the id through setWorkinstructionLocId reapplies its LPC and Receival
		// substitutions. The orientation is rebuilt from the instruction's door direction, and
		// passing it through setWorkinstructionLocOrientation may rewrite that door direction too.
		setWorkinstructionLocSlot(inOldPosition.getPosSlot());
		setWorkinstructionLocId(inOldPosition.getPosLocId());
		setWorkinstructionLocOrientation(SparcsInventoryUtils.getXpsDoorDirection(_wi.getWiDoorDirection()));
		// Uses the enum overload, so the old location type is restored without conversion.
		setWorkinstructionLocType(inOldPosition.getPosLocType());
	}

	private static IArgoControlUtils getArgoControlUtils() {
		return (IArgoControlUtils) Roastery.getBean("argoControlUtils");
	}

	private static CarrierVisibilityManager getCvm() {
		return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	}
}
