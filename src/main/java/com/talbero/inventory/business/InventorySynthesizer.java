/*
 * Computes derived field values for units, unit facility visits, archived units, work
 * instructions, moves and decking history records when a caller asks for a metafield that has no
 * stored column. synthesizeFieldValue compares the requested id against a fixed chain of known ids
 * and hands off to a helper. Each helper reads its inputs from the supplied ValueSource and does
 * one of three things: reformats them, hydrates the entity by its gkey, or runs a single domain
 * query. Pushrate values come from the wiMoveTimeProvider bean as relative seconds and can be
 * turned into an absolute time. Decking details are parsed from JSON and rendered as indented
 * text. Beyond a logger and two sentinel constants the class keeps no state between calls.
 */
package com.talbero.inventory.business;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.XpsField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.inventory.business.atoms.DeckingTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider;
import com.talbero.inventory.business.moves.movetime.PushrateTimeDbHelper;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.TempFormat;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Synthesizes inventory fields that were not implemented by standard bizobject logic</p>
 */
public class InventorySynthesizer extends AbstractFieldSynthesizer {

	private static final Logger LOGGER = Logger.getLogger(InventorySynthesizer.class);

	/**
	 * Entry point for every synthesized field. The first id that matches wins, so the order of the
	 * branches only matters if two constants were ever equal. An id that no branch knows is logged
	 * as an error and yields null rather than throwing, so callers see it as an empty value. The
	 * ValueSource must already hold the input fields each branch reads, such as the gkeys, carrier
	 * fields or weight fields.
	 */
	@Nullable
	public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields, ValueSource inValues) {

		//-------------------
		// primary caller
		//-------------------
		if (InventoryBizMetafield.UFV_COMPLEX_POSITION.equals(inMetafieldId)) {
			return getUfvComplexPosition(inValues);
		}

		else if (InventoryBizMetafield.GDS_TEMP_REQUIRED.equals(inMetafieldId)) {
			return toPreferredTemperatureUnits(InventoryField.RFREQ_TEMP_REQUIRED_C, inValues);
		}

		else if (InventoryBizMetafield.GDS_TEMP_LIMIT_MAX.equals(inMetafieldId)) {
			return toPreferredTemperatureUnits(InventoryField.RFREQ_TEMP_LIMIT_MAX_C, inValues);
		}

		else if (InventoryBizMetafield.GDS_TEMP_LIMIT_MIN.equals(inMetafieldId)) {
			return toPreferredTemperatureUnits(InventoryField.RFREQ_TEMP_LIMIT_MIN_C, inValues);
		}

		else if (InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_LONG.equals(inMetafieldId)) {
			return getGrossWeightAsLong(inValues);
		}

		else if (InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_LONG_ADVISED.equals(inMetafieldId)) {
			return getAdvisedGrossWeightAsLong(inValues);
		}

		else if (InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_LONG_GATE_MEASURED.equals(inMetafieldId)) {
			return getGateMeasuredGrossWeightAsLong(inValues);
		}

		else if (InventoryBizMetafield.UFV_GOODS_SHIPPER_ID.equals(inMetafieldId)) {
			return inValues.getFieldValue(UnitField.UFV_GDS_SHIPPER_ID);
		}

		else if (InventoryBizMetafield.UFV_GOODS_CONSIGNEE_ID.equals(inMetafieldId)) {
			return inValues.getFieldValue(UnitField.UFV_GDS_CONSIGNEE_ID);
		}

		else if (InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_LONG_YARD_MEASURED.equals(inMetafieldId)) {
			return getYardMeasuredGrossWeightAsLong(inValues);
		}

		else if (InventoryBizMetafield.GDS_SHIPPER_AS_STRING.equals(inMetafieldId)) {
			MetafieldId shipperId;
			// The same config flag also drives the consignee branch below. With it on, the string
			// is the party's name; otherwise it is the party's id.
			if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(ContextHelper.getThreadUserContext())) {
				shipperId = UnitField.GDS_SHIPPER_NAME;
			}
			else {
				shipperId = UnitField.GDS_SHIPPER_ID;
			}
			return inValues.getFieldValue(shipperId);
		}

		else if (InventoryBizMetafield.GDS_CONSIGNEE_AS_STRING.equals(inMetafieldId)) {
			MetafieldId consigneeId;
			if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(ContextHelper.getThreadUserContext())) {
				consigneeId = UnitField.GDS_CONSIGNEE_NAME;
			}
			else {
				consigneeId = UnitField.GDS_CONSIGNEE_ID;
			}
			return inValues.getFieldValue(consigneeId);
		}

		else if (InventoryBizMetafield.UNIT_CARGO_WEIGHT.equals(inMetafieldId)) {
			return getUnitCargoWeight(inValues);
		}

		else if (InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY.equals(inMetafieldId)) {
			return getUnitWeightDiscrepancy(inValues);
		}

		//CV PLUS EQUIP OPR
		else if (InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL.equals(inMetafieldId)) {
			return formCarrierString(UnitField.UFV_ACTUAL_OB_CARRIER_MODE,
					UnitField.UFV_ACTUAL_OB_ID, UnitField.UFV_ACTUAL_OUTBOUND_CV_OPERATOR_ID, inValues);
		}

		else if (InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED.equals(inMetafieldId)) {
			return formCarrierString(UnitField.UFV_INTENDED_OB_CARRIER_MODE,
					UnitField.UFV_INTENDED_OB_ID, UnitField.UFV_INTENDED_OUTBOUND_CV_OPERATOR_ID, inValues);
		}

		else if (InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL.equals(inMetafieldId)) {
			return formCarrierString(UnitField.UFV_ACTUAL_IB_CARRIER_MODE,
					UnitField.UFV_ACTUAL_IB_ID, UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR_ID, inValues);
		}

		else if (InventoryBizMetafield.MVE_CARRIER_DETAILS.equals(inMetafieldId)) {
			WiMoveKindEnum moveKind = (WiMoveKindEnum) inValues.getFieldValue(ServicesMovesField.MVE_MOVE_KIND);
			// Only moves that load onto or unload from a carrier, or that are gate receivals or
			// deliveries, get a carrier description. Every other move kind, and a null kind,
			// returns null.
			if (WiMoveKindEnum.RailDisch.equals(moveKind) ||
					WiMoveKindEnum.VeslDisch.equals(moveKind) ||
					WiMoveKindEnum.Receival.equals(moveKind) ||
					WiMoveKindEnum.RailLoad.equals(moveKind) ||
					WiMoveKindEnum.VeslLoad.equals(moveKind) ||
					WiMoveKindEnum.Delivery.equals(moveKind)
					) {

				// These compound ids walk from the move's carrier to its mode, its id and its
				// operator's id, so one ValueSource lookup fetches each nested value.
				MetafieldId mveCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CARRIER, ArgoField.CV_CARRIER_MODE);
				MetafieldId mveCarrierId = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CARRIER, ArgoField.CV_ID);
				MetafieldId mveCarrierOperator = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CARRIER, ArgoField.CV_OPERATOR);
				MetafieldId mveCarrierOperatorId = MetafieldIdFactory.getCompoundMetafieldId(mveCarrierOperator, ArgoRefField.BZU_ID);

				return formCarrierString(mveCarrierMode, mveCarrierId, mveCarrierOperatorId, inValues);
			}
			return null;
		}

		// ---------------------------------
		// allow unit fields to be queried
		// ---------------------------------

		else if (InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL.equals(inMetafieldId)) {
			Serializable ufvGkey = (Serializable) inValues.getFieldValue(InventoryField.UFV_GKEY); // findFinalPlannedPosName() does a find on the ufv_gkey
			return findFinalPlannedPosName(ufvGkey);
		}

		else if (InventoryBizMetafield.AR_UFV_POSITION_PLANNED_FINAL.equals(inMetafieldId)) {
			Serializable arUfvGkey = (Serializable) inValues.getFieldValue(InventoryArchiveField.AR_UFV_GKEY); // findFinalPlannedPosName() does a find on the ufv_gkey
			return findFinalPlannedPosName(arUfvGkey);
		}

		else if (InventoryBizMetafield.AR_UFV_COMPLEX_POSITION.equals(inMetafieldId)) {
			return getArUfvComplexPosition(inValues);
		}

		else if (InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL_POS_SLOT.equals(inMetafieldId)) {
			Serializable ufvGkey = (Serializable) inValues.getFieldValue(InventoryField.UFV_GKEY);
			// Hydrates the full visit from its gkey, because the final planned position is
			// computed on the entity rather than read as a plain field.
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			LocPosition pos = ufv.getFinalPlannedPosition();
			return pos == null ? null : pos.getPosSlot();
		}

		else if (InventoryBizMetafield.WI_FROM_POS_SLOT.equals(inMetafieldId)) {
			// This branch and the four after it all hydrate the work instruction. They differ only
			// in whether they read the from or the to position and which part of that position
			// they return. A missing position gives null.
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			LocPosition pos = wi.getWiFromPosition();
			return pos == null ? null : pos.getPosSlot();
		}

		else if (InventoryBizMetafield.WI_TO_POS_SLOT.equals(inMetafieldId)) {
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			LocPosition pos = wi.getWiToPosition();
			return pos == null ? null : pos.getPosSlot();
		}
		else if (InventoryBizMetafield.WI_FROM_POS_NAME.equals(inMetafieldId)) {
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			LocPosition pos = wi.getWiFromPosition();
			return pos == null ? null : pos.getPosName();
		}
		// Gkey of the bin of the from position, should it exist
		else if (InventoryBizMetafield.WI_FROM_POS_BIN.equals(inMetafieldId)) {
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			LocPosition pos = wi.getWiFromPosition();
			AbstractBin bin = pos == null ? null : pos.getPosBin();
			return bin == null ? null : bin.getAbnGkey();
		}
		else if (InventoryBizMetafield.WI_TO_POS_NAME.equals(inMetafieldId)) {
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			LocPosition pos = wi.getWiToPosition();
			return pos == null ? null : pos.getPosName();
		}

		else if (InventoryBizMetafield.UFV_SLOT_ON_CARRIAGE.equals(inMetafieldId)) {
			Serializable ufvGkey = (Serializable) inValues.getFieldValue(InventoryField.UFV_GKEY);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			// The slot-on-carriage lookup is delegated entirely to the visit entity.
			return ufv.findSlotOnCarriage();
		}

		else if (InventoryBizMetafield.AR_UNIT_EQ_TYPE_ID.equals(inMetafieldId)) {
			return getArUnitEqTypeId(inValues);
		}

		else if (InventoryBizMetafield.RFREQ_TEMP_REQUIRED_IN_C.equals(inMetafieldId)) {
			return inValues.getFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_SET_POINT_C);
		}

		else if (InventoryBizMetafield.RFREQ_TEMP_REQUIRED_IN_F.equals(inMetafieldId)) {
			// The set point is stored in Celsius. The Fahrenheit variant converts it with
			// UnitUtils, so for example 5.0 C gives 41.0 F, and a missing set point stays null.
			Double tempC = (Double) inValues.getFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_SET_POINT_C);
			return tempC != null ? UnitUtils.convertTo(tempC, TemperatureUnitEnum.C, TemperatureUnitEnum.F) : null;
		}
		else if (InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT.equals(inMetafieldId)) {
			return getUnitArrivePositionSlot(inValues);
		}

		else if (InventoryBizMetafield.DH_FORMATTED_DECKING_DETAILS.equals(inMetafieldId)) {
			return getFormattedDeckingDetails(inValues);
		}
		else if (InventoryBizMetafield.WI_VALIDATED_EMT_TIME_HORIZON_MIN.equals(inMetafieldId)) {
			Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
			Date wiEstTime = wi.getValidatedEmtTimeHorizon();
			return wiEstTime == null ? null : wiEstTime;
		}
		else if (InventoryBizMetafield.PUSHRATE_TIME_RELATIVE_OFFSET.equals(inMetafieldId)) {
			return getWiPushrateOffset(inValues);
		}
		else if (InventoryBizMetafield.PUSHRATE_TIME.equals(inMetafieldId)) {
			return getWiPushrateTime(inValues);
		}
		else if (InventoryBizMetafield.WI_CREATOR.equals(inMetafieldId)) {
			// The creator and modifier branches differ only in which planner key they read. Both
			// resolve the key to a user name within the work instruction's yard.
			Serializable wiYardGkey = (Serializable) inValues.getFieldValue(UnitField.WI_YARD_GKEY);
			Long userPkey = (Long) inValues.getFieldValue(MovesField.WI_PLANNER_CREATE);
			return getWiUser(wiYardGkey, userPkey);
		}
		else if (InventoryBizMetafield.WI_MODIFIER.equals(inMetafieldId)) {
			Serializable wiYardGkey = (Serializable) inValues.getFieldValue(UnitField.WI_YARD_GKEY);
			Long userPkey = (Long) inValues.getFieldValue(MovesField.WI_PLANNER_MODIFY);
			return getWiUser(wiYardGkey, userPkey);
		}
		else if (InventoryBizMetafield.TBD_UNIT_PLANNED_POSITION.equals(inMetafieldId)) {
			return getTbdUnitPlannedPosition(inValues);
		}
		else if (InventoryBizMetafield.WI_DEADLINE.equals(inMetafieldId)) {
			return getWiDeadLine(inValues);
		}
		else {
			// Falls through to the shared null return below.
			LOGGER.error(inMetafieldId + " not handled by InventorySynthesizer");
		}
		return null;
	}

	/**
	 * Chains the two pushrate steps. The relative offset is computed first, then converted to a
	 * wall-clock time, so any sentinel from the first step passes through unchanged.
	 */
	@Nullable
	protected Object getWiPushrateTime(ValueSource inValues) {
		return convertPushrateOffsetToAbsoluteTime(getWiPushrateOffset(inValues));
	}

	/**
	 * A Long offset is read as seconds from now. For example, an offset of 90 taken at
	 * 10:00:00.750 gives 10:01:30.000, because milliseconds are zeroed. Any non-Long input, such
	 * as the "--" marker or null, is returned as it is.
	 */
	protected Object convertPushrateOffsetToAbsoluteTime(Object inPushrateOffsetObject) {
		Object pushrateOffsetObject = inPushrateOffsetObject;
		if (pushrateOffsetObject instanceof Long) {
			Long pushrateOffset = (Long) pushrateOffsetObject;
			// DateUtils.addSeconds takes an int. An offset outside the int range would wrap in
			// intValue(), so it is reported as unavailable instead.
			if (pushrateOffset > Integer.MAX_VALUE || pushrateOffset < Integer.MIN_VALUE) {
				// we wont be able to add seconds
				return PUSHRATE_UNAVAILABLE;
			}
			Date pushrateTime = DateUtils.addSeconds(ArgoUtils.timeNow(), pushrateOffset.intValue());
			return DateUtils.setMilliseconds(pushrateTime, 0);
		}
		return inPushrateOffsetObject;
	}

	/**
	 * Looks up the work instruction by the gkey in the ValueSource and defers to the
	 * per-instruction calculation, so subclasses can override either step.
	 */
	@Nullable
	protected Object getWiPushrateOffset(ValueSource inValues) {
		Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
		WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
		return getPushrateRelativeOffsetByWorkInstruction(wi);
	}
	

	/**
	 * Returns null when no pushrate can be given. It returns "--" when a vessel discharge, vessel
	 * load or yard move has left the active stages listed in PushrateTimeDbHelper. Otherwise it
	 * returns the provider's offset in seconds as a Long.
	 */
	@Nullable
	protected Object getPushrateRelativeOffsetByWorkInstruction(WorkInstruction inWi) {
		// A stored offset of -1, like a missing one, marks the pushrate as unset on the
		// instruction. The provider is not consulted in either case.
		if (inWi == null || inWi.getWiPushrateTimeOffset() == null || inWi.getWiPushrateTimeOffset() == -1) {
			return PUSHRATE_UNAVAILABLE;
		}
		// The stage checks apply only to these three move kinds. Instructions of any other kind go
		// straight to the provider whatever their stage.
		if (WiMoveKindEnum.VeslDisch.equals(inWi.getWiMoveKind())) {
			// Check if vessel wi has been completed
			if (!PushrateTimeDbHelper.ITV_DISCHARGE_ACTIVE_MOVE_STAGES.contains(inWi.getWiMoveStage())) {
				return PUSHRATE_WI_CONSIDERED_COMPLETE;
			}
		}
		if (WiMoveKindEnum.VeslLoad.equals(inWi.getWiMoveKind())) {
			// Check if vessel wi has been completed
			if (!PushrateTimeDbHelper.ITV_LOAD_ACTIVE_MOVE_STAGES.contains(inWi.getWiMoveStage())) {
				return PUSHRATE_WI_CONSIDERED_COMPLETE;
			}
		}
		if (WiMoveKindEnum.YardMove.equals(inWi.getWiMoveKind())){
			if (!PushrateTimeDbHelper.YARD_ACTIVE_MOVE_STAGES.contains(inWi.getWiMoveStage())){
				return PUSHRATE_WI_CONSIDERED_COMPLETE;
			}
		}
		
		// The provider is fetched from the bean registry on each call rather than cached in a
		// field.
		IWiMoveTimeProvider wiMoveTimeProvider = getWiMoveTimeProvider();
		long pushrateRelativeOffset = wiMoveTimeProvider.getPushrateTimeRelativeOffset(inWi);
		// The provider signals "no value" with -1, which is mapped to the same null sentinel as an
		// unset offset.
		if (pushrateRelativeOffset == -1) {
			return PUSHRATE_UNAVAILABLE;
		}
		return pushrateRelativeOffset;

	}
	
	/**
	 * Deadline is the creation time plus the EMT horizon in minutes, and applies to yard moves
	 * only. For example, created at 10:00 with a horizon of 45 gives 10:45. Any other move kind,
	 * or a missing time or horizon, gives null.
	 */
	protected Object getWiDeadLine(ValueSource inValues) {
		Serializable wiGkey = (Serializable) inValues.getFieldValue(MovesField.WI_GKEY);
		Serializable wiEmtHorizon = (Serializable) inValues.getFieldValue(MovesField.WI_EMT_TIME_HORIZON_MIN);
		Serializable createdTime = (Serializable) inValues.getFieldValue(MovesField.WI_TIME_CREATED);
		Serializable moveKindEnum = (Serializable) inValues.getFieldValue(MovesField.WI_MOVE_KIND);
			    
		// The horizon is read as a Long and narrowed to int for DateUtils.addMinutes.
		if ((WiMoveKindEnum.YardMove).equals(moveKindEnum) && createdTime != null && wiEmtHorizon != null ) {
			return org.apache.commons.lang.time.DateUtils.addMinutes((Date) createdTime, ((Long) wiEmtHorizon).intValue());
		}
		return null;
	}

	/**
	 * Looked up by bean name at call time. Being protected, it lets subclasses or tests supply a
	 * different provider.
	 */
	protected IWiMoveTimeProvider getWiMoveTimeProvider() {
		return (IWiMoveTimeProvider) Roastery.getBean("wiMoveTimeProvider");
	}

	/**
	 * Finds the arrival slot of the unit's visit at the facility declared for its inbound carrier,
	 * reading the value straight from the database.
	 */
	private Object getUnitArrivePositionSlot(ValueSource inValues)
	{
		Object unitGkey = inValues.getFieldValue(UnitField.UNIT_GKEY);
		Object fcyGkey = inValues.getFieldValue(UnitField.UNIT_DECLARED_IB_CV_FCY_GKEY);
		// The orderings choose which visit wins when the unit has several at that facility. The
		// lowest visit state comes first, and among equal states the most recently completed one.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_ARRIVE_POS_SLOT)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT, unitGkey))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, fcyGkey))
				.addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE))
				.addDqOrdering(Ordering.desc(UnitField.UFV_TIME_COMPLETE));
		// Only the first row is needed, and skipping the total count avoids a second count query.
		dq.setDqMaxResults(1);
		dq.setRequireTotalCount(false);
		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// No matching visit yields null rather than an index error.
		return result.getCurrentResultCount() != 0 ? result.getValueHolder(0).getFieldValue(0) : null;
	}

	/**
	 * Resolves a planner user key to a user name, restricted to the given yard. A null key returns
	 * null without querying.
	 */
	private Object getWiUser(Serializable inYardGkey, Long inWiUserPkey) {
		if (inWiUserPkey == null) return null;
		DomainQuery dq = QueryUtils.createDomainQuery("XpeUser")
				.addDqField(XpsField.USER_NAME)
				.addDqPredicate(PredicateFactory.eq(XpsField.USER_PKEY, inWiUserPkey))
				.addDqPredicate(PredicateFactory.eq(XpsField.USER_YARD, inYardGkey));
		dq.setDqMaxResults(1);
		dq.setRequireTotalCount(false);
		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return result.getCurrentResultCount() != 0 ? result.getValueHolder(0).getFieldValue(0) : null;
	}

	/**
	 * Returns the position name of the not-yet-complete work instruction with the highest move
	 * number for the visit, or null if there is none.
	 */
	@Nullable
	private String findFinalPlannedPosName(Serializable inUfvGkey) {
		DomainQuery dq;
		dq = QueryUtils.createDomainQuery("WorkInstruction");
		dq.addDqField(UnitField.WI_POS_NAME);
		dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_UFV_GKEY, inUfvGkey));
		// Completed instructions are excluded, so once every move for the visit is done the
		// planned position is null.
		dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
		// Descending move number puts the last planned move first, which is the one read at index
		// 0.
		dq.addDqOrdering(Ordering.desc(MovesField.WI_MOVE_NUMBER));
		// Instance security is bypassed so the lookup does not depend on the current user's
		// visibility rules.
		dq.setBypassInstanceSecurity(true);

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// An empty result gives null. A present row whose position name is null also gives null,
		// because of the check on the next line.
		Object posName = qr.getTotalResultCount() == 0 ? null : qr.getValue(0, UnitField.WI_POS_NAME);
		return posName == null ? null : posName.toString();
	}

	/**
	 * Returns the position name of the most recently created work instruction for a
	 * to-be-determined unit, or null when it has none. Unlike the visit lookup, completed
	 * instructions are not excluded.
	 */
	private Object getTbdUnitPlannedPosition(ValueSource inValues) {
		Serializable gkey = (Long) inValues.getFieldValue(InvField.TBDU_GKEY);
		DomainQuery dq;
		dq = QueryUtils.createDomainQuery("WorkInstruction");
		dq.addDqField(UnitField.WI_POS_NAME);
		dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, gkey));
		// The highest gkey is taken as the newest instruction.
		dq.addDqOrdering(Ordering.desc(MovesField.WI_GKEY));
		dq.setBypassInstanceSecurity(true);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getTotalResultCount() > 0 ? qr.getValue(0, UnitField.WI_POS_NAME) : null;
	}

	/**
	 * Builds a carrier label as prefix character, dash, carrier id, then the operator id in
	 * parentheses when present. With prefix P, carrier id ABC1 and operator OPR it yields "P-ABC1
	 * (OPR)". Without an operator it yields "P-ABC1".
	 */
	private Object formCarrierString(MetafieldId inModeField, MetafieldId inCvId, MetafieldId inOprId, ValueSource inValues) {
		LocTypeEnum mode = (LocTypeEnum) inValues.getFieldValue(inModeField);
		String cvId = (String) inValues.getFieldValue(inCvId);
		String oprId = (String) inValues.getFieldValue(inOprId);

		StringBuilder buf = new StringBuilder();
		// The prefix character is derived from the carrier mode by LocPosition.
		buf.append(LocPosition.getPositionPrefixChar(mode)).append('-').append(cvId);
		if (oprId != null) {
			buf.append(" (").append(oprId).append(')');
		}
		return buf.toString();
	}


	/**
	 * Returns the temperature formatted in the units chosen by the show-Fahrenheit flag.  If the temperature field is null, null is returned.
	 */

	@Nullable
	private Object toPreferredTemperatureUnits(MetafieldId inTemperatureField, ValueSource inValues) {
		// The temperature fields live under the goods' reefer requirements, so the id passed in is
		// wrapped in that compound path before lookup.
		MetafieldId tempFieldId = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.GDS_REEFER_RQMNTS, inTemperatureField);
		Double tempC = (Double) inValues.getFieldValue(tempFieldId);
		if (tempC == null) {
			return null;
		}
		double tempCValue = tempC;
		// The goods' show-Fahrenheit flag, which may be null, decides the unit of the output. The
		// input is always Celsius.
		Boolean showF = (Boolean) inValues.getFieldValue(UnitField.GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
		return TempFormat.get(showF, tempCValue);
	}

	// --------- primary caller ---------------------
	/**
	 * Returns the current position name of the ufv, falling back to its position name.
	 */
	@Nullable
	public Object getUfvComplexPosition(ValueSource inValues) {
		// The current position is preferred. The stored position is used only when no current
		// position name is set.
		String posName = (String) inValues.getFieldValue(UnitField.UFV_CURRENT_POS_NAME);
		if (posName == null) {
			posName = (String) inValues.getFieldValue(UnitField.UFV_POS_NAME);
		}
		return posName;
	}

	/**
	 * This and the advised, gate-measured and yard-measured variants all share getWeightFieldValue
	 * and differ only in the weight field they read.
	 */
	@Nullable
	private Object getGrossWeightAsLong(ValueSource inValues) {
		return getWeightFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inValues);
	}

	// gets the cargo weight field (gross - tare)
	private Object getUnitCargoWeight(final ValueSource inValues) {
		// Cargo weight is gross weight minus the tare of the unit's primary equipment. For
		// example, a gross of 30000 kg and a tare of 3800 kg give 26200.0. A missing gross weight
		// gives null.
		final Serializable unitGkey = (Serializable) inValues.getFieldValue(UnitField.UNIT_GKEY);
		final Unit unit = Unit.hydrate(unitGkey);
		final Double grossWeightKg = unit.getUnitGoodsAndCtrWtKg();
		if (grossWeightKg == null) {
			return null;
		}
		double grossWeight = grossWeightKg;
		UnitEquipment ue = unit.getUnitPrimaryUe();
		// A unit with no primary equipment is treated as having zero tare, so its cargo weight
		// equals its gross weight.
		double tareWeight = ue == null ? 0.0d : ue.getUeEquipment().getEqTareWeightKg().doubleValue();

		// Cargo weight shouldn't be lower than 0, fix if the DB contains bad data
		double cargoWeight = Math.max(0.0, grossWeight - tareWeight);
		// Clamping at zero means a tare above the gross, such as 4000 against 3500, yields 0.0
		// rather than a negative weight.
		return new Double(cargoWeight);
	}

	/**
	 * Starts at 0.0, takes the yard-measured weight if it is non-negative, then replaces it with
	 * the absolute difference from the gross weight if that is non-negative. For example, yard
	 * 25000 and gross 24000 give 1000.0. Yard only gives the yard value, gross only gives the
	 * gross value, and neither gives 0.0.
	 */
	public Object getUnitWeightDiscrepancy(final ValueSource inValues) {
		final Serializable unitGkey = (Serializable) inValues.getFieldValue(UnitField.UNIT_GKEY);
		final Unit unit = Unit.hydrate(unitGkey);
		Double weightDiscrepancy = Double.valueOf(0.0d);
		final Double yardMeasuredWeight = unit.getUnitGoodsAndCtrWtKgYardMeasured();
		final Double grossWeight = unit.getUnitGoodsAndCtrWtKg();
		// A negative or null reading is ignored rather than used in the difference.
		if (yardMeasuredWeight != null && yardMeasuredWeight >= 0L) {
			weightDiscrepancy = yardMeasuredWeight;
		}
		if (grossWeight != null && grossWeight >= 0L) {
			weightDiscrepancy = Math.abs(weightDiscrepancy - grossWeight);
		}
		return weightDiscrepancy;
	}

	@Nullable
	private Object getAdvisedGrossWeightAsLong(ValueSource inValues) {
		return getWeightFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED, inValues);
	}

	@Nullable
	private Object getGateMeasuredGrossWeightAsLong(ValueSource inValues) {
		return getWeightFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_GATE_MEASURED, inValues);
	}

	@Nullable
	private Object getYardMeasuredGrossWeightAsLong(ValueSource inValues) {
		return getWeightFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED, inValues);
	}

	/**
	 * Narrows a kilogram weight from Double to Long by truncating toward zero, so 24999.9 becomes
	 * 24999. A null weight stays null.
	 */
	@Nullable
	private Object getWeightFieldValue(MetafieldId inFieldId, ValueSource inValues) {
		Long weightLong = null;
		Double weightDouble = (Double) inValues.getFieldValue(inFieldId);
		if (weightDouble != null) weightLong = weightDouble.longValue();
		return weightLong;
	}

	/**
	 * Returns the current position name of the archived ufv, falling back to its position name.
	 */
	@Nullable
	public Object getArUfvComplexPosition(ValueSource inValues) {
		String posName = (String) inValues.getFieldValue(ArchiveUnitField.AR_UFV_CURRENT_POS_NAME);
		if (posName == null) {
			posName = (String) inValues.getFieldValue(ArchiveUnitField.AR_UFV_POS_NAME);
		}
		return posName;
	}

	/**
	 * Same calculation as getUnitWeightDiscrepancy, but reads the archived unit's yard-measured
	 * and gross weights.
	 */
	public Object getArUnitWeightDiscrepancy(final ValueSource inValues) {
		final Serializable arUnitGkey = (Serializable) inValues.getFieldValue(ArchiveUnitField.AR_UNIT_GKEY);
		final ArchiveUnit archiveUnit = ArchiveUnit.hydrate(arUnitGkey);
		Double weightDiscrepancy = Double.valueOf(0.0d);
		final Double yardMeasuredWeight = archiveUnit.getArUnitGoodsAndCtrWtKgYardMeasured();
		final Double grossWeight = archiveUnit.getArUnitGoodsAndCtrWtKg();
		if (yardMeasuredWeight != null && yardMeasuredWeight >= 0L) {
			weightDiscrepancy = yardMeasuredWeight;
		}
		if (grossWeight != null && grossWeight >= 0L) {
			weightDiscrepancy = Math.abs(weightDiscrepancy - grossWeight);
		}
		return weightDiscrepancy;
	}

	/**
	 * Returns the equipment type id of the archived unit's equipment, or null if it cannot be found.
	 */
	private Object getArUnitEqTypeId(ValueSource inValues) {
		// Looks up the live equipment record by the archived unit's equipment id. Null is returned
		// when the id, the equipment or its type is missing.
		String eqTypeId = null;
		String unitId = (String) inValues.getFieldValue(ArchiveUnitField.AR_UNIT_EQUIPMENT_ID);
		if (unitId != null) {
			Equipment eq = Equipment.findEquipment(unitId);
			EquipType eqType = eq == null ? null : eq.getEqEquipType();
			eqTypeId = eqType == null ? null : eqType.getEqtypId();
		}
		return eqTypeId;
	}

	/**
	 * Turns the decking history's JSON details into readable text. The layout depends on the
	 * decking type: a recognised type other than housekeeping gets the fixed-field layout, and
	 * anything else gets a generic dump of the map. If the JSON cannot be parsed, the raw string
	 * is returned so the details are still shown.
	 */
	@Nullable
	private Object getFormattedDeckingDetails(ValueSource inValues) {
		String jsonString = (String) inValues.getFieldValue(MovesField.DH_DETAILS);
		String deckingType = (String) inValues.getFieldValue(MovesField.DH_DECKING_TYPE);
		try {
			ObjectMapper reader = new ObjectMapper();
			Map detailsMap = null;
			try {
				// Parsing into a LinkedHashMap keeps the JSON key order, which the generic layout
				// relies on for its line order.
				detailsMap = reader.readValue(jsonString, LinkedHashMap.class);
			} catch (JsonProcessingException inE) {
				LOGGER.error("Exception in serializing decking details. " + inE);
				return jsonString;
			}
			// The decking type is passed to isDataSourceN4, which requires it to be non-null.
			if (isDataSourceN4(deckingType) && !DeckingTypeEnum.HOUSEKEEPING.getKey().equals(deckingType)) {
				return getFormattedDetailsDataSourceN4(detailsMap);
			}
			// Other I/O failures from the reader are logged below and give null.
			return getFormattedDetailsExternalDataSource(detailsMap);
		} catch (IOException inE) {
			LOGGER.error("Exception in serializing decking details. " + inE.getMessage(), inE);
		}
		return null;
	}

	/**
	 * Walks the known decking fields in the order DeckingDetailsFieldsEnum lists them and writes
	 * each present value as "key:<tab>value". Two alternative slots and their penalties follow.
	 * Keys that are in the map but not in the enum list are not printed.
	 */
	private String getFormattedDetailsDataSourceN4(@NotNull Map<String, Object> inDetailsMap) {
		StringBuilder formattedDetails = new StringBuilder();
		String LEFT_INDENTATION = "       ";
		formattedDetails.append(LEFT_INDENTATION);
		for (Object fieldObj : DeckingDetailsFieldsEnum.getList()) {
			DeckingDetailsFieldsEnum field = (DeckingDetailsFieldsEnum) fieldObj;
			Object dhValue = inDetailsMap.get(field.getKey());
			// Fields absent from the JSON, or explicitly null there, produce no line.
			if (dhValue == null) {
				continue;
			}
			// Allocation group and filter names are hidden from this view.
			if (!shouldShowAllocationsData(field.getKey())) {
				continue;
			}
			// These two fields hold nested maps of scores. They get a heading line followed by one
			// indented line per entry, instead of a single value.
			if (DeckingDetailsFieldsEnum.APPLIED_PENALTIES.equals(field) || DeckingDetailsFieldsEnum.TRAFFIC_REGIMES.equals(field)) {
				formattedDetails.append(field.getKey()).append(":\n");
				formattedDetails.append(getPenaltyDetailsStringSourceN4(field.getKey(), inDetailsMap));
			} else {
				formattedDetails.append(field.getKey()).append(":\t");
				formattedDetails.append(dhValue).append("\n").
						append(LEFT_INDENTATION);
			}
		}
		// At most two alternative slots are shown, numbered 1 and 2. A slot whose name is missing
		// is skipped along with its penalties.
		for (int altSlotIndex = 1; altSlotIndex <= 2; altSlotIndex++) {
			// The map key is the title name with the index appended directly, for example name
			// plus "1". The printed title puts a space before the index.
			String altSlotMapKey = DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_TITLE.getName() + altSlotIndex;
			String altSlotTitle = DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_TITLE.getName() + " " + altSlotIndex;
			String altSlotName = (String) inDetailsMap.get(altSlotMapKey);
			if (altSlotName == null) {
				continue;
			}
			formattedDetails.append("\n").append(LEFT_INDENTATION);
			formattedDetails.append(altSlotTitle).append("\t").append(altSlotName).append("\n");
			formattedDetails.append(getPenaltyDetailsStringSourceN4(DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_PENALTIES.getKey() + altSlotIndex, inDetailsMap));
		}
		return formattedDetails.toString();
	}

	/**
	 * Writes every non-map entry as "key:<tab>value" first. It then writes each nested map under a
	 * "key:" heading by recursing, so at every level plain values come before subsections. Nested
	 * lines use the same fixed indentation as the outer ones.
	 */
	private String getFormattedDetailsExternalDataSource(@NotNull Map inDetailsMap) {
		StringBuilder formattedDetails = new StringBuilder();
		String LEFT_INDENTATION = "       ";

		for (Object entry : inDetailsMap.entrySet()) {
			Object entryValue = ((Entry) entry).getValue();
			if (entryValue instanceof Map) continue;

			formattedDetails.append(LEFT_INDENTATION).append(((Entry) entry).getKey()).append(":\t").append(entryValue).append("\n");
		}

		// The second pass over the same entries handles only the nested maps skipped in the first
		// pass.
		for (Object entry : inDetailsMap.entrySet()) {
			Object entryValue = ((Entry) entry).getValue();
			if (!(entryValue instanceof Map)) continue;
			formattedDetails.append(LEFT_INDENTATION).append(((Entry) entry).getKey()).append(":\n");
			formattedDetails.append(getFormattedDetailsExternalDataSource((Map) entryValue)).append("\n");
		}

		return formattedDetails.toString();
	}

	/**
	 * Renders one nested score map. Each entry except "Total Score" goes on its own line with a
	 * double indent. The total, if present, is written last. The value under the key must be a
	 * map.
	 */
	private String getPenaltyDetailsStringSourceN4(String inFieldKey, Map<String, Object> inDetailsMap) {
		String LEFT_INDENTATION = "       ";
		StringBuilder details = new StringBuilder();

		Map<String, Serializable> subMap = (Map<String, Serializable>) inDetailsMap.get(inFieldKey);

		for (Entry<String, Serializable> entry : subMap.entrySet()) {
			// The total is held back here so it always ends the block, whatever its position in
			// the JSON.
			if ("Total Score".equals(entry.getKey())) continue;
			String title = entry.getKey();
			// Left-aligns the title plus colon in a 39-character column so that the values line up
			// across rows.
			String padded = String.format("%-39s", title + ":");
			details.append(LEFT_INDENTATION).append(LEFT_INDENTATION).append(padded).append("\t");
			details.append(entry.getValue()).append("\n");
		}

		Object totalScore = subMap.get("Total Score");
		if (totalScore != null) {
			details.append(LEFT_INDENTATION).append(LEFT_INDENTATION).append("Total Score").append(":\t\t");
			details.append(totalScore).append("\n").append(LEFT_INDENTATION);
		}
		// Trailing indentation so the next field written by the caller starts at the usual indent.
		details.append(LEFT_INDENTATION);
		return details.toString();
	}

	/**
	 * A decking type counts as recognised when DeckingTypeEnum knows it, after any " - Twin"
	 * suffix is removed. For example, "X - Twin" is looked up as "X". The argument must not be
	 * null.
	 */
	private static boolean isDataSourceN4(@NotNull String inDeckingType) {
		String deckingTypeStr = inDeckingType;
		// Everything from the first " - Twin" onward is dropped, not just a trailing suffix.
		if (deckingTypeStr.contains(" - Twin")) {
			int index = deckingTypeStr.indexOf(" - Twin");
			deckingTypeStr = deckingTypeStr.substring(0, index);
		}
		DeckingTypeEnum deckingType = DeckingTypeEnum.getEnum(deckingTypeStr);
		return deckingType == null ? false : true;
	}

	/**
	 * @param inDeckingHistoryMapKey key of Decking History Map per decking type
	 * @return boolean to show or hide allocations data
	 */
	static boolean shouldShowAllocationsData(@NotNull Object inDeckingHistoryMapKey) {
		// Returns false only for the allocation group name and allocation filter name keys. Every
		// other key is shown.
		if (DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME.getKey().equals(inDeckingHistoryMapKey)) return false;
		if (DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.getKey().equals(inDeckingHistoryMapKey)) return false;

		return true;
	}

	/**
	 * Marker returned in place of a pushrate when the work instruction has left its active stages.
	 * It passes unchanged through convertPushrateOffsetToAbsoluteTime.
	 */
	protected static final Object PUSHRATE_WI_CONSIDERED_COMPLETE = "--";

	/**
	 * Unavailable is represented by null, so callers cannot tell it apart from a field that simply
	 * has no value.
	 */
	protected static final Object PUSHRATE_UNAVAILABLE = null;
}
