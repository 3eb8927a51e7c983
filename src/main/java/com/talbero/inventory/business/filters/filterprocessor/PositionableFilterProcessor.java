package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class purpose is to determine if a positionable ( passed in through the constructor ) fits the positionable filter. To make this determination we need to take
 * into account multiple things ...
 * 1) Real position
 * 2) Sequential position
 * 3) Properties about the unit
 *
 */
public class PositionableFilterProcessor {

	/**
	 * Filter processor gets what it needs to perform the filter processing ( the filter itself and the unit )
	 * Also gets the allowed real and sequential positions of a unit to filter.
	 *
	 * @param inFilter      - The filter producer instance.
	 * @param inUfvGkey     - entity to process
	 * @param inRealPosSet       - allowed real positions of a unit.
	 * @param inSeqPosSet  - allowed sequential positions of a unit.
	 */
	public PositionableFilterProcessor(
			@NotNull PositionableFilter inFilter, @NotNull Long inUfvGkey, @NotNull Set<LocTypeEnum> inRealPosSet, @NotNull Set<LocTypeEnum> inSeqPosSet,
			boolean inAGOverridesWeightRange) {

		_filter = inFilter;
		_unit = createFilteredUnit(inUfvGkey);
		// The caller's sets are stored as given, not copied, so later changes to them alter the
		// outcome of the position checks.
		_realPosSet = inRealPosSet;
		_seqPosSet = inSeqPosSet;
	}

	/**
	 * Filter processor gets what it needs to perform the filter processing ( the filter itself and the unit )
	 * This constructor allows the yard, vessel and community positions for both the real and the sequential position.
	 *
	 * @param inFilter  - The filter producer instance.
	 * @param inUfvGkey - entity to process
	 */
	public PositionableFilterProcessor(@NotNull PositionableFilter inFilter, @NotNull Long inUfvGkey) {

		_filter = inFilter;
		_unit = createFilteredUnit(inUfvGkey);
		// All three location types go into each set, which careRealPos and careSeqPos read as "no
		// restriction". Units built this way are judged by the filter criteria alone.
		_realPosSet =new HashSet<LocTypeEnum>();
		_realPosSet.add(LocTypeEnum.YARD);
		_realPosSet.add(LocTypeEnum.VESSEL);
		_realPosSet.add(LocTypeEnum.COMMUNITY);
		_seqPosSet = new HashSet<LocTypeEnum>();
		_seqPosSet.add(LocTypeEnum.YARD);
		_seqPosSet.add(LocTypeEnum.VESSEL);
		_seqPosSet.add(LocTypeEnum.COMMUNITY);
	}

	/**
	 * Check to see if the unit fits the positions and the filter criteria.
	 *
	 * @return eNoError if the unit fits, otherwise the first error found.
	 */
	public FilterErrorType positionableFitsFilter() {

		// A unit with no facility visit has no real position and cannot fit.
		if (_unit == null)
			return FilterErrorType.eRealPosError;
		//Check the positions first, then the filter criteria.
		FilterErrorType error = fitsRealAndSeqPosition();
		// Position errors take precedence, so _unit.fitsFilter is not evaluated for a unit in a
		// disallowed position.
		if (error != FilterErrorType.eNoError)
			return error;
		error = _unit.fitsFilter(_filter);
		if (error != FilterErrorType.eNoError)
			return error;

		return FilterErrorType.eNoError;
	}

	/**
	 * Checks the real and sequential position of the unit against the allowed positions.
	 *
	 * @return eNoError if real and sequential position are allowed, otherwise eRealPosError or eSeqPosError.
	 */
	protected FilterErrorType fitsRealAndSeqPosition() {

		// check real position
		if (careRealPos()) {
			// The real position is checked before the sequential one. A unit failing both reports
			// eRealPosError.
			LocTypeEnum theLocation = _unit.getLocPosType();
			if (!_realPosSet.contains(theLocation)) {
				return FilterErrorType.eRealPosError;
			}
		}

		// check sequence position
		if (careSeqPos()) {
			LocTypeEnum locType = _unit.getPreviousLocType();
			// A unit with no previous location type always passes the sequential check, even when
			// the set restricts it. Only a known type missing from the set fails.
			if ((locType != null) && !_seqPosSet.contains(locType)) {
				return FilterErrorType.eSeqPosError;
			}
		}
		return FilterErrorType.eNoError;
	}

	/**
	 * Returns the unit
	 *
	 * @return unit
	 */
	FilteredUnit getFilteredUnit() {

		return _unit;
	}

	@Nullable
	// Creates a unit from the metafield values of the ufv, its work instructions and its outbound vessel visit.
    protected FilteredUnit createFilteredUnit(Long inUfvGkey) {
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);

		// No unit facility visit exists for the gkey. The caller gets null and no FilteredUnit is
		// built.
		if (ufv == null) {
			return null;
		}

		ValueHolder ufvVH = ufv.getValueObject(UFV_METAFIELDS);
		// The next work instruction is optional. Its value holder stays null when there is none,
		// and FilteredUnit receives that null.
		WorkInstruction nextWi = ufv.getNextWorkInstruction();
		ValueHolder wiVH = null;

		if (nextWi != null) {
			wiVH = nextWi.getValueObject(WI_METAFIELDS);
		}

		// The completed work instruction is read with the same WI_METAFIELDS list as the next one,
		// so both holders expose the same fields.
		WorkInstruction prevWi = ufv.getCompletedWorkInstruction();
		ValueHolder prevWiVH = null;

		if (prevWi != null) {
			prevWiVH = prevWi.getValueObject(WI_METAFIELDS);
		}

		// The intended outbound carrier visit is passed to the vessel manager to build the
		// outbound vessel visit values used by FilteredUnit.
		CarrierVisit cv = ufv.getUfvIntendedObCv();
        ArgoVesselManager vesselManager = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
		ValueHolder obVvdVh = vesselManager.getVvdVOforUnitFilters(cv);

		// The argument order is ufv, next WI, completed WI, outbound vessel visit. Swapping the
		// two WI holders would silently exchange next and previous work instruction data.
		return new FilteredUnit(ufvVH, wiVH, prevWiVH, obVvdVh);
	}

	// Checks to see if the search is even making use of the real position
	private boolean careRealPos() {
		// The real position is only checked when the set actually narrows the choice. An empty
		// set, or one holding all of YARD, VESSEL and COMMUNITY, admits every position, so the
		// check is skipped. For example, {YARD, VESSEL} is checked, while {} and {YARD, VESSEL,
		// COMMUNITY} are not.
		return !_realPosSet.isEmpty() &&
				(!_realPosSet.contains(LocTypeEnum.YARD) ||
						!_realPosSet.contains(LocTypeEnum.VESSEL) ||
						!_realPosSet.contains(LocTypeEnum.COMMUNITY));
	}

	// Checks to see if the search is even making use of the sequential position
	private boolean careSeqPos() {
		// This follows the same rule as careRealPos. An empty set or the full trio of YARD, VESSEL
		// and COMMUNITY turns the sequential check off.
		return !_seqPosSet.isEmpty() &&
				(!_seqPosSet.contains(LocTypeEnum.YARD) ||
						!_seqPosSet.contains(LocTypeEnum.VESSEL) ||
						!_seqPosSet.contains(LocTypeEnum.COMMUNITY));
	}

    /**
     * These are the unit facility visit fields loaded into the value holder. A field missing here
     * is not available to FilteredUnit.
     */
    static final MetafieldIdList UFV_METAFIELDS = new MetafieldIdList(new MetafieldId[]{
            UnitField.UFV_LAST_KNOWN_POSITION,
            UnitField.UFV_UNIT_ROLE,
            UnitField.UFV_UNIT_ID,
            UnitField.UFV_GOODS_AND_CTR_WT_KG,
            UnitField.UFV_PRIMARY_EQTYPE_ID,
            UnitField.UFV_EQTYP_ARCHETYPE_ID,
            UnitField.UFV_CATEGORY,
            UnitField.UFV_UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG,
            UnitField.UFV_IS_POWERED,
            UnitField.UFV_VERIFIED_FOR_LOAD,
            UnitField.UFV_UNIT_EQ_RFR_TYPE,
            UnitField.UFV_IS_HAZARDS,
            UnitField.UFV_REQUIRES_POWER,
            UnitField.UFV_IS_OOG,
            UnitField.UFV_FREIGHT_KIND,
            UnitField.UFV_DAMAGE_SEVERITY,
            UnitField.UFV_UNIT_COMBO_GKEY,
            UnitField.UFV_EQTYPE_LENGTH,
            UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
            UnitField.UFV_INTENDED_OB_ID,
            UnitField.UFV_ACTUAL_IB_ID,
            UnitField.UFV_UNIT_CARRIER_SERVICE_ID,
            UnitField.UFV_IB_CVD_SERVICE_ID,
            UnitField.UFV_RTG_POD1_ID,
            UnitField.UFV_RTG_POL_ID,
            UnitField.UFV_UNIT_OPL_ID,
            UnitField.UFV_UNIT_PROJ_POD_ID,
            UnitField.UFV_UNIT_GROUP_ID,
            UnitField.UFV_UNIT_SPECIAL_STOW_ID,
            UnitField.UFV_UNIT_SPECIAL_STOW_ID2,
            UnitField.UFV_UNIT_SPECIAL_STOW_ID3,
            UnitField.UFV_IS_SPARCS_STOPPED,
            UnitField.UFV_LINE_OPERATOR_ID,
            UnitField.UFV_INTENDED_OUTBOUND_CV_OPERATOR_ID,
            UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR_ID,
            UnitField.UFV_HAZARDS,
            UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C,
            UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C,
            UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C,
            UnitField.UFV_ACTUAL_IB_CARRIER_MODE,
            UnitField.UFV_INTENDED_OB_CARRIER_MODE,
            UnitField.UFV_RTG_TRUCKING_COMPANY,
            InventoryField.UFV_PRIMARY_EQ_ID,
            InventoryField.UFV_DEPART_ORDER_NBR,
            UnitField.UFV_DEST,
            UnitField.UFV_CMDTY,
            UnitField.UFV_UNIT_REMARK,
            UnitField.UFV_INTENDED_OB_ETD,
            UnitField.UFV_DLV_TIME_APPNTMNT,
            UnitField.UFV_UNIT_EQ_GRADE_ID,
            UnitField.UFV_POS_LOC_TYPE,
            UnitField.UFV_HAZARDS_WORST_FIRE_CODE,
            UnitField.UFV_DRAY_STATUS,
            UnitField.UFV_GDS_SHIPPER_ID,
            UnitField.UFV_GDS_CONSIGNEE_ID,
            UnitField.UFV_GDS_ORIGIN,
            UnitField.UFV_MNR_STATUS,
            UnitField.UFV_FLEX01,
            UnitField.UFV_FLEX02,
            UnitField.UFV_FLEX03,
            UnitField.UFV_FLEX04,
            UnitField.UFV_FLEX05,
            UnitField.UFV_FLEX06,
            UnitField.UFV_FLEX07,
            UnitField.UFV_FLEX08,
            UnitField.UFV_FLEX09,
            UnitField.UFV_FLEX10,
            InvField.UFV_FLEX_STRING01,
            InvField.UFV_FLEX_STRING02,
            InvField.UFV_FLEX_STRING03,
            InvField.UFV_FLEX_STRING04,
            UnitField.UFV_FLEX11,
            UnitField.UFV_FLEX12,
            UnitField.UFV_FLEX13,
            UnitField.UFV_FLEX14,
            UnitField.UFV_FLEX15,
            InvField.UFV_FLEX_STRING05,
            InvField.UFV_FLEX_STRING06,
            InvField.UFV_FLEX_STRING07,
            InvField.UFV_FLEX_STRING08,
            InvField.UFV_FLEX_STRING09,
            InvField.UFV_FLEX_STRING10,
            UnitField.UFV_UNIT_STOP_RAIL,
            UnitField.UFV_UNIT_STOP_VESSEL,
            UnitField.UFV_UNIT_STOP_ROAD
    });

    /**
     * This field list is shared by the next and the completed work instruction.
     */
    private static final MetafieldIdList WI_METAFIELDS = new MetafieldIdList(new MetafieldId[]{
            MovesField.WI_POSITION,
            MovesField.WI_MOVE_KIND,
            MovesField.WI_TWIN_WITH,
            MovesField.WI_TWIN_INTENDED_PUT,
            MovesField.WI_TWIN_INTENDED_FETCH,
            MovesField.MVHS_TWIN_PUT,
            MovesField.MVHS_TWIN_FETCH,
            MovesField.WI_IS_TANDEM_WITH_NEXT,
            MovesField.WI_IS_TANDEM_WITH_PREVIOUS,
            MovesField.WI_MOVE_STAGE,
            MovesCompoundField.WI_WQ_SHIFT_POW_NAME,
            MovesCompoundField.WI_POS_LOC_TYPE

    });
	private final PositionableFilter _filter;
    /**
     * This is null when createFilteredUnit found no unit facility visit.
     */
    protected FilteredUnit _unit;
	private final Set<LocTypeEnum> _realPosSet;
	private final Set<LocTypeEnum>  _seqPosSet;

	static final Logger LOGGER = Logger.getLogger(PositionableFilterProcessor.class);
}
