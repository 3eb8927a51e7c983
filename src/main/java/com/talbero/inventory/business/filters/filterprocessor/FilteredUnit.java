/*
 * Decides whether one unit meets a positionable filter, and derives the unit attributes that
 * filter matching needs. The unit is seen through up to four value holders: the unit itself, its
 * planned work instruction, a previous work instruction and an outbound vessel visit. All four are
 * fixed at construction. fitsFilter first tests the filter's base predicate against the unit
 * holder. It then passes each filter item to a FilterItemProcessor that is given this instance.
 * Position-based getters prefer the unit's current position and fall back to the planned
 * instruction's position. Vessel and yard lookups go through beans fetched by name on each call.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;
import com.talbero.inventory.business.filters.model.PositionablePredicate;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilteredUnit {

	/**
	 * Required holder; every UnitField lookup and every predicate evaluation reads from it.
	 */
	private final ValueHolder _unitVh;
	/**
	 * Planned work instruction, or null when the unit has none; isPlanned is true exactly when
	 * this is non-null.
	 */
	private final ValueHolder _wiVh;
	/**
	 * Previous work instruction; the twin-lift checks read it when no planned instruction exists,
	 * and getPreviousLocType reads it.
	 */
	private final ValueHolder _prevWiVh;
	/**
	 * Outbound vessel visit, or null; isVesselDepart and isVisitOpenForReceival return false when
	 * it is null.
	 */
	private final ValueHolder _obVvdVh;
	
	public FilteredUnit(@NotNull ValueHolder inUnitVh, @Nullable ValueHolder inWiVh, @Nullable ValueHolder inPrevWiVh,
						@Nullable ValueHolder inObVvd) {
		_unitVh = inUnitVh;
		_wiVh = inWiVh;
		_prevWiVh = inPrevWiVh;
		_obVvdVh = inObVvd;
	}

	/**
	 * Checks the base predicate first, then the items in list order, and returns the first error
	 * found, so later items are never evaluated. A filter with no base predicate counts as a base
	 * match. On a base mismatch with the diagnostic setting on, fitsFieldPredicates only logs
	 * which child predicate failed; its result is ignored and ePredicateError is still returned.
	 */
	public FilterErrorType fitsFilter(@NotNull PositionableFilter inFilter) {
		boolean fitsFilterPredicate = true;  // true if there is no base predicate
		final PositionablePredicate basePredicate = inFilter.getBasePredicate();
		if (basePredicate != null) {
			fitsFilterPredicate = fitsPredicate(basePredicate);
		}
		if (!fitsFilterPredicate) {

			LOGGER.debug("Unit " + getUnitId() + " does not fit " + inFilter.getName() + " base predicate");

			//get Additional Decking Diagnostic Setting
			UserContext userContext = ContextHelper.getThreadUserContext();
			if (getYardUtils().getAdditionalDeckingDiagnosticSetting().isOn(userContext)) {
				fitsFieldPredicates(basePredicate);
			}

			return FilterErrorType.ePredicateError;
		}

		// One processor serves every item of this call.
		FilterItemProcessor fiProcessor = new FilterItemProcessor(this);

		final List<PositionableFilterItem> filterItemList = inFilter.getFilterItemList();

		for (PositionableFilterItem item : filterItemList) {
			final FilterErrorType errorType = fitsFilterItem(inFilter, item, fiProcessor);

			if (FilterErrorType.eNoError != errorType) {
				LOGGER.debug("Unit " + getUnitId() + " does not fit " + inFilter.getName() + " field " + item.getField());
				return errorType;
			}
		}

		return FilterErrorType.eNoError;
	}

	/**
	 * Returns true only when there is an outbound visit, the intended outbound mode is SEA or
	 * VESSEL, and the vessel manager classifies that visit as a vessel.
	 */
	public boolean isVesselDepart() {
		// The outbound visit may be absent
		if (_obVvdVh == null) {
			return false;
		}

		LocTypeEnum obCarrierMode = (LocTypeEnum) _unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		if (!LocTypeEnum.SEA.equals(obCarrierMode) && !LocTypeEnum.VESSEL.equals(obCarrierMode)) {
			return false;
		}

		ArgoVesselManager argoVesselManager = getVesselManager();
		return (argoVesselManager.isVesselClassificationVessel(_obVvdVh));
	}

	/**
	 * Uses the same SEA/VESSEL gate as isVesselDepart, then asks the vessel manager for the
	 * deep-sea classification of the outbound visit. The barge and feeder checks below differ only
	 * in which classification they ask for.
	 */
	public boolean isDeepSeaDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		if (!LocTypeEnum.SEA.equals(obCarrierMode) && !LocTypeEnum.VESSEL.equals(obCarrierMode)) {
			return false;
		}

		ArgoVesselManager argoVesselManager = getVesselManager();
		return (argoVesselManager.isVesselClassificationDeepSea(_obVvdVh));
	}

	public boolean isBargeDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		if (!LocTypeEnum.SEA.equals(obCarrierMode) && !LocTypeEnum.VESSEL.equals(obCarrierMode)) {
			return false;
		}

		ArgoVesselManager argoVesselManager = getVesselManager();
		return (argoVesselManager.isVesselClassificationBarge(_obVvdVh));
	}

	public boolean isFeederDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		if (!LocTypeEnum.SEA.equals(obCarrierMode) && !LocTypeEnum.VESSEL.equals(obCarrierMode)) {
			return false;
		}

		ArgoVesselManager argoVesselManager = getVesselManager();
		return (argoVesselManager.isVesselClassificationFeeder(_obVvdVh));
	}

	public boolean isRailDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		return (LocTypeEnum.TRAIN.equals(obCarrierMode) || LocTypeEnum.RAILCAR.equals(obCarrierMode));
	}

	public boolean isTruckDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		return LocTypeEnum.TRUCK.equals(obCarrierMode);
	}

	/**
	 * Defined as the complement of the sea, rail and truck modes. Any other mode, including a null
	 * intended mode, therefore counts as a storage departure.
	 */
	public boolean isStorageDepart() {
		final LocTypeEnum obCarrierMode = (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
		return (! LocTypeEnum.SEA.equals(obCarrierMode) &&
					! LocTypeEnum.VESSEL.equals(obCarrierMode) &&
					! LocTypeEnum.TRAIN.equals(obCarrierMode) &&
					! LocTypeEnum.RAILCAR.equals(obCarrierMode) &&
					! LocTypeEnum.TRUCK.equals(obCarrierMode));
	}

	/**
	 * Returns an empty list when Hazards.hydrate yields null for the unit's hazards key; otherwise
	 * it returns the hydrated item list.
	 */
	@NotNull
	public List<HazardItem> getHazardItems() {
		List<HazardItem> hazardItems = new ArrayList<HazardItem>();
		final Long hazardGkey = (Long)_unitVh.getFieldValue(UnitField.UFV_HAZARDS);
		final Hazards hazards = Hazards.hydrate(hazardGkey);
		if (hazards != null) {
			hazardItems = hazards.getHzrdItems();
		}
		return hazardItems;
	}

	/**
	 * Loads the commodity by its key through Hibernate. Returns null when the unit has no
	 * commodity key.
	 */
	@Nullable
	public Commodity getCommodity() {
		final Long commodityGkey = (Long)_unitVh.getFieldValue(UnitField.UFV_CMDTY);
		if (commodityGkey == null) {
			return null;
		}
		final Commodity commodity = (Commodity)HibernateApi.getInstance().get(Commodity.class, commodityGkey);
		return commodity;
	}

	/**
	 * If the unit is currently in the yard, only its last-known position is used. Otherwise the
	 * planned instruction's position is used, but only if that position is in the yard. A yard
	 * unit with no last-known position yields "" without consulting the instruction.
	 */
	@NotNull
	public String getUnitBinName(int inBinLevel) {
		String positionDesc = "";
		LocPosition locPos = null;

		// Check last-known position of UFV
		LocTypeEnum locType = getLocPosType();
		if (LocTypeEnum.YARD.equals(locType)) {
			locPos = (LocPosition)_unitVh.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION);
			if (locPos != null) {
				return getBinNameFromPos(locPos, inBinLevel);
			}
		} else {
			if (_wiVh != null) {
				locType = (LocTypeEnum)_wiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
				if (LocTypeEnum.YARD.equals(locType)) {
					locPos = (LocPosition)_wiVh.getFieldValue(MovesField.WI_POSITION);
					if (locPos != null) {
						return getBinNameFromPos(locPos, inBinLevel);
					}
				}
			}
		}
		return positionDesc;
	}

	/**
	 * Follows the same current-then-planned order as getUnitBinName, but for vessel positions, and
	 * returns the bay name. It returns "" when neither position is on a vessel.
	 */
	@NotNull
	public String getVesselBay() {
		ArgoVesselManager argoVesselManager = getVesselManager();
		String positionBayName = "";
		LocPosition locPos = null;

		// Check last-known position of UFV
		LocTypeEnum locType = getLocPosType();
		if (LocTypeEnum.VESSEL.equals(locType)) {
			locPos = (LocPosition)_unitVh.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION);
			if (locPos != null) {
				return argoVesselManager.getBayNameFromPosition(locPos);
			}
		} else {
			if (_wiVh != null) {
				locType = (LocTypeEnum)_wiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
				if (LocTypeEnum.VESSEL.equals(locType)) {
					locPos = (LocPosition)_wiVh.getFieldValue(MovesField.WI_POSITION);
					if (locPos != null) {
						return argoVesselManager.getBayNameFromPosition(locPos);
					}
				}
			}
		}
		return positionBayName;
	}


	public boolean isPlanned() {
		return _wiVh != null;
	}

	/**
	 * True only for a unit whose role is PRIMARY and whose combo holds at least one unit with the
	 * CARRIAGE role. A null combo gives false.
	 */
	public boolean isMounted() {
		if (EqUnitRoleEnum.PRIMARY.equals(_unitVh.getFieldValue(UnitField.UFV_UNIT_ROLE))) {
			UnitCombo combo = getUnitCombo();

			if (combo != null) {
				Set<Unit> units = combo.getUcUnits();
				for (Unit unitObj : units) {
					if (EqUnitRoleEnum.CARRIAGE.equals(unitObj.getUnitEqRole())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The receive window counts as open only when the begin-receive time exists and is strictly
	 * before the current time. A null begin time gives false.
	 */
	public boolean isVisitOpenForReceival() {
		// The outbound visit may be absent
		if (_obVvdVh == null) {
			return false;
		}

		ArgoVesselManager argoVesselManager = getVesselManager();
		Date vesselBeginReceive = argoVesselManager.getVesselBeginReceiveTime(_obVvdVh);
		Date now = TimeUtils.getCurrentTime();
		return (vesselBeginReceive != null && vesselBeginReceive.before(now));
	}

	/**
	 * Joins the prefix character of the current location type with that of the planned
	 * destination. For example, prefixes X and Z give "XZ". Returns "" when the unit is unplanned,
	 * when either type is null, or when either prefix is the null character.
	 */
	@NotNull
	public String getFromToString() {
		if (_wiVh == null) {
			return "";
		}
		final LocTypeEnum fromLocType = getLocPosType();
		final LocTypeEnum toLocType = (LocTypeEnum)_wiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
		if (fromLocType != null && toLocType != null) {
			final char fromQual = LocPosition.getPositionPrefixChar(fromLocType);
			final char toQual = LocPosition.getPositionPrefixChar(toLocType);
			if (fromQual != '\0' && toQual != '\0') {
				return String.valueOf(fromQual).concat(String.valueOf(toQual));
			}
		}
		return "";
	}

	@NotNull
	public String getMoveKindString() {
		if (_wiVh == null) {
			return "";
		}
		final WiMoveKindEnum moveKind = (WiMoveKindEnum)_wiVh.getFieldValue(MovesField.WI_MOVE_KIND);
		return (moveKind != null) ? moveKind.getKey() : "";
	}

	/**
	 * Prefers the planned instruction and its intended twin flags. Without one, it falls back to
	 * the previous instruction and its move-history twin flags. A vessel load is checked for a
	 * twin put, a discharge for a twin fetch, and every other move kind gives false.
	 */
	public boolean isTwinLiftForVessel() {
		// 1-use 'planned' wi if planned
		// 2-else use associated previous wi
		ValueHolder wiVh = _wiVh;
		// 'wiVh' should be planned wi
		boolean useNextWi = true;

		if (wiVh == null && _prevWiVh != null) {
			wiVh = _prevWiVh;
			useNextWi = false;
		} 

		if (wiVh == null) {
			return false;
		}

		final WiMoveKindEnum wiMoveKind = (WiMoveKindEnum)wiVh.getFieldValue(MovesField.WI_MOVE_KIND);
		if (WiMoveKindEnum.VeslLoad.equals(wiMoveKind)) {
			if (useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.WI_TWIN_INTENDED_PUT))) {
				return true;

			} else if (!useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.MVHS_TWIN_PUT))) {
				return true;
			}
		} else if (WiMoveKindEnum.VeslDisch.equals(wiMoveKind)) {
			if (useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH))) {
				return true;

			} else if (!useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.MVHS_TWIN_FETCH))) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Uses the same planned-then-previous choice as isTwinLiftForVessel. Loads, rail loads, yard
	 * moves and deliveries are checked for a twin fetch. Discharges, rail discharges, yard moves
	 * and receivals are checked for a twin put. A yard move is in both groups, so either flag
	 * makes it true.
	 */
	public boolean isTwinLiftForYard() {

		// 1-use 'planned' wi if planned
		// 2-else use associated previous wi
		ValueHolder wiVh = _wiVh;
		// 'wiVh' should be planned wi
		boolean useNextWi = true;

		if (wiVh == null && _prevWiVh != null) {
			wiVh = _prevWiVh;
			useNextWi = false;
		}

		if (wiVh == null) {
			return false;
		}

		final WiMoveKindEnum wiMoveKind = (WiMoveKindEnum)wiVh.getFieldValue(MovesField.WI_MOVE_KIND);
		if (WiMoveKindEnum.VeslLoad.equals(wiMoveKind) ||
			WiMoveKindEnum.RailLoad.equals(wiMoveKind) ||
			WiMoveKindEnum.YardMove.equals(wiMoveKind) ||
			WiMoveKindEnum.Delivery.equals(wiMoveKind)) {
			if (useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.WI_TWIN_INTENDED_FETCH))) {
				return true;

			} else if (!useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.MVHS_TWIN_FETCH))) {
				return true;
			}
		}

		if (WiMoveKindEnum.VeslDisch.equals(wiMoveKind) ||
			WiMoveKindEnum.RailDisch.equals(wiMoveKind) ||
			WiMoveKindEnum.YardMove.equals(wiMoveKind) ||
			WiMoveKindEnum.Receival.equals(wiMoveKind)) {
			if (useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.WI_TWIN_INTENDED_PUT))) {
				return true;

			} else if (!useNextWi && Boolean.TRUE.equals(wiVh.getFieldValue(MovesField.MVHS_TWIN_PUT))) {
				return true;
			}
		}
		return false;
	}

	@NotNull
	public String getCurPosLocQualifier() {
		LocTypeEnum locType = getLocPosType();
		// The null character marks "no qualifier" and becomes "" at the end.
		char locQualChar = locType != null ? LocPosition.getPositionPrefixChar(locType) : '\0';
		if (_wiVh != null) {
			WiMoveStageEnum moveStage = (WiMoveStageEnum)_wiVh.getFieldValue(MovesField.WI_MOVE_STAGE);
			// A planned instruction that is neither PLANNED nor COMPLETE, for example one in a
			// working stage, overrides the location prefix with 'E'.
			if (moveStage != null && !WiMoveStageEnum.PLANNED.equals(moveStage) && !WiMoveStageEnum.COMPLETE.equals(moveStage)) {
				locQualChar = 'E';
			}
		}

		return locQualChar != '\0' ? String.valueOf(locQualChar) : "";
	}

	/**
	 * Whenever a planned instruction exists, its location type replaces the current one, even if
	 * the instruction's type is null. In that case the result is "".
	 */
	@NotNull
	public String getFuturePosLocQualifier() {
		LocTypeEnum locType = getLocPosType();
		if (_wiVh != null) {
			locType = (LocTypeEnum)_wiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
		}
		if (locType != null) {
			return String.valueOf(LocPosition.getPositionPrefixChar(locType));
		}
		return "";
	}

	@NotNull
	public String getPowName() {
		// Reads the point-of-work name through the instruction's work queue shift. It is "" when
		// the unit is unplanned or the name is null.
		if (_wiVh != null) {
			final String powName = (String)_wiVh.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW_NAME);
			if (powName != null) {
				return powName;
			}
		}
		return "";
	}

	/**
	 * Returns "" when the unit is unplanned and "NONVSL" when the planned position is not on a
	 * vessel. Otherwise a twin link in either direction and a tandem flag in either direction
	 * combine: both give "QUAD", only twin gives "TWIN", only tandem gives "TANDEM", and neither
	 * gives "SINGLE". For example, twin-with PREV plus tandem-with-next gives "QUAD".
	 */
	@NotNull
	public String getLiftTypeName() {
		if (_wiVh == null) {
			return "";
		}

		final LocTypeEnum locType = (LocTypeEnum)_wiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
		if (!LocTypeEnum.VESSEL.equals(locType)) {
			return "NONVSL";
		}
		final TwinWithEnum twinWith = (TwinWithEnum)_wiVh.getFieldValue(MovesField.WI_TWIN_WITH);

		boolean isTwin = false;
		boolean isTandem = false;
		if (TwinWithEnum.NEXT.equals(twinWith) || TwinWithEnum.PREV.equals(twinWith)) {
			isTwin = true;
		}
		if (Boolean.TRUE.equals(_wiVh.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT)) ||
				Boolean.TRUE.equals(_wiVh.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS)) ) {
			isTandem = true;
		}

		if (isTwin) {
			if (isTandem) {
				return "QUAD";
			}
			return "TWIN";
		}
		if (isTandem) {
			return "TANDEM";
		}
		return "SINGLE";
	}
	
	public LocTypeEnum getLocPosType() {
		return (LocTypeEnum)_unitVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE);
	}
	
	/**
	 * Reports where the previous instruction was positioned, or null when there is no previous
	 * instruction.
	 */
	@Nullable
	public LocTypeEnum getPreviousLocType() {
		if (_prevWiVh != null) {
			return (LocTypeEnum)_prevWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE);
		}
		return null;	
	}

	/**
	 * Package-private accessors expose the raw holders to same-package collaborators such as
	 * FilterItemProcessor.
	 */
	ValueHolder getUnitVh() {
		return _unitVh;
	}

	ValueHolder getWiVh() {
		return _wiVh;
	}

	ValueHolder getPrevWiVh() {
		return _prevWiVh;
	}

	ValueHolder getObVvdVh() {
		return _obVvdVh;
	}

	/**
	 * Level 2 maps to block, 3 to row and 4 to stack. Every other value, such as 1 or 5, falls
	 * through to the tier name.
	 */
	@NotNull
	private String getBinNameFromPos(@NotNull LocPosition inPos, int inBinLevel) {
		IArgoYardUtils argoYardUtils = getYardUtils();

		switch (inBinLevel) {
			case 2:
				return argoYardUtils.getBlockNameFromPosition(inPos);

			case 3:
				return argoYardUtils.getRowNameFromPosition(inPos);

			case 4:
				return argoYardUtils.getStackNameFromPosition(inPos);

			default:
				return argoYardUtils.getTierNameFromPosition(inPos);
		}
	}

	/**
	 * Looked up by bean name on every call. Being protected, subclasses can supply another
	 * manager.
	 */
	@NotNull
	protected ArgoVesselManager getVesselManager() {
		return (ArgoVesselManager)Roastery.getBean("argoVesselManager");
	}

	@NotNull
	protected IArgoYardUtils getYardUtils() {
		return (IArgoYardUtils)Roastery.getBean("argoYardUtils");
	}

	/**
	 * Reads the combo by the unit's combo key through Hibernate. Callers handle a null result.
	 */
	@Nullable
	protected UnitCombo getUnitCombo() {
		Long comboGkey = (Long) _unitVh.getFieldValue(UnitField.UFV_UNIT_COMBO_GKEY);
		UnitCombo combo = (UnitCombo) HibernateApi.getInstance().get(UnitCombo.class, comboGkey);

		return combo;
	}

	/**
	 * A null executable predicate counts as satisfied, so an empty AND group matches every unit.
	 */
	private boolean fitsPredicate(@NotNull PositionablePredicate inPredicate) {
		PredicateIntf execPreicate = inPredicate.getExecPredicate();
		if( execPreicate == null ) {
			// This happens when, for example, an "AND" predicate has no child predicates.
			LOGGER.debug("Null execPredicate for SavedPredicate. Can be if 'AND' predicate does not have children - e.g. for trivial filter");
			return true;
		}
		return execPreicate.isSatisfiedBy(_unitVh);
	}

	private static FilterErrorType fitsFilterItem(PositionableFilter inFilter, PositionableFilterItem inItem,
												  FilterItemProcessor inFiProcessor) {
		return inFiProcessor.unitFitsFilterItem(inFilter, inItem);
	}

	/**
	 * Walks child predicates in order and stops at the first one the unit fails. A failing child
	 * that carries a metafield id is logged as the culprit; a failing child without one is a
	 * nested group, and the walk descends into it. Returns false on the first failure and true
	 * when all children fit, including when there are no children.
	 */
	private boolean fitsFieldPredicates(@NotNull PositionablePredicate inPredicate) {

		final List<PositionablePredicate> fieldPredicateList = inPredicate.getChildPredicateList();
		for( PositionablePredicate fieldPredicate : fieldPredicateList ){
			if( ! fitsPredicate(fieldPredicate)) {
				final MetafieldId metafieldId = fieldPredicate.getMetafieldId();
				if( metafieldId != null ) {
					LOGGER.debug("Unit " + getUnitId() + " does not fit inner predicate " +
							fieldPredicate.getMetafieldId());
					fitsPredicate(fieldPredicate);
				} else {
					fitsFieldPredicates(fieldPredicate);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Used only to label the debug log messages.
	 */
	String getUnitId() {
		return (String)_unitVh.getFieldValue(UnitField.UFV_UNIT_ID);
	}


	private static final Logger LOGGER = Logger.getLogger(FilteredUnit.class);
}
