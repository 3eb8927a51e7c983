package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.HcTbdUnitManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Pluggable Extension Architecture (PEA) implementation of the TBD Unit Manager interface.  Additional
 * sources may provide information about future units, and the behavior of the implementation of this class is
 * responsible for correctly retrieving this information in any checks that must be performed.
 */
public class HcTbdUnitManagerPea implements HcTbdUnitManager {

	/**
	 * Generic carriers are matched by exact id; a plan to either one counts as not tied to a
	 * particular vessel.
	 */
	private final static String GEN_VESSEL = "GEN_VESSEL";
	private final static String GEN_CARRIER = "GEN_CARRIER";

	/**
	 * Additional validation to verify that the TBD unit passed in has all of its values that could ordinarily be used for the
	 * vessel load validation fully verified.  The TBD unit may be the one about to be loaded or a TBD unit that might be swapped with
	 * an actual unit in the yard that is about to be vessel loaded.
	 *
	 * @param inTbdUfv - ufv representing the TBD unit that is about to be vessel loaded or swapped
	 * @param inCv - carrier visit for the vessel that is being loaded (this is needed for checking the plans on the unit
	 * @throws BizViolation - throw if the unit does not pass validation
	 */
	@Override
	public void validateTbdUnitForLoad(UnitFacilityVisit inTbdUfv, CarrierVisit inCv) throws BizViolation {
		Unit tbdUnit = inTbdUfv.getUfvUnit();
		String tbdUnitId = tbdUnit.getUnitId();
		EqBaseOrder tbdEdo = tbdUnit.getDepartureOrder();
		LocPosition finalPlannedPos = inTbdUfv.getFinalPlannedPosition();

		CarrierVisit ufvObcv = inTbdUfv.getUfvObCv();

		// Checks run in a fixed order (freight kind, EDO, outbound visit, plan), and the first
		// failure is the one reported.
		if (!FreightKindEnum.MTY.equals(tbdUnit.getUnitFreightKind())) {
			throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_FREIGHTKIND_NOT_MTY, null, tbdUnitId);
		}

		if (tbdEdo != null) {
			throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_ASSOCIATED_TO_EDO, null, tbdUnitId, tbdEdo.getEqboNbr());
		}

		//if ufv has ob linked, it must be generic or the vessel being loaded
		if (ufvObcv != null && !CarrierVisit.isGenericId(ufvObcv.getCvId()) && !ufvObcv.equals(inCv)) {
			throw BizViolation.create(InventoryPropertyKeys.UNIT_ROUTED_TO_DIFF_VSL, null, tbdUnitId, ufvObcv.getCvId());
		}

		//if ufv has plan and it's route to different CV than the vessel being loaded
		if (finalPlannedPos != null) {
			CarrierVisit obCv = finalPlannedPos.resolveOutboundCarrierVisit();
			// A plan with no outbound visit, or with a generic one, ends validation here as a
			// pass.
			if (obCv == null || (GEN_VESSEL.equals(obCv.getCvId()) || GEN_CARRIER.equals(obCv.getCvId()))) {
				//if the position is not linked to vesc, then allow the TBD unit to proceed with load validations.
				return;
			}
			if (!inCv.getCvId().equalsIgnoreCase(obCv.getCvId())) { //not the right vessel
				throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_PLANNED_TO_DIFF_VSL, null, tbdUnitId, obCv.getCvId());
			}
		}
	}

	/**
	 * Additional validation to verify that the ufv for the regular unit has a valid vessel plan to the vessel that's about to be
	 * loaded.  The unit that was checked has already been verified as a unit on the load list for the vessel being loaded, but
	 * its plan must also be separately checked.
	 *
	 *
	 * @param inUfv - ufv representing the unit that's on the load list for the vessel
	 * @param inCv - carrier visit for the vessel that is being loaded (this is needed for checking the plans on the unit
	 * @throws BizViolation - throw if the unit does not pass validation
	 */
	@Override
	public void validatePlannedPosForUnitOnLoadList(UnitFacilityVisit inUfv, CarrierVisit inCv) throws BizViolation {
		Unit unit = inUfv.getUfvUnit();
		String unitId = unit.getUnitId();
		LocPosition finalPlanPos = inUfv.getFinalPlannedPosition();

		// An empty unit may be on the load list without a plan; any other freight kind must have
		// one.
		if (finalPlanPos == null && !FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
			throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_NO_PLAN, null, unitId);
		}
		if (finalPlanPos != null) {
			CarrierVisit obCv = finalPlanPos.resolveOutboundCarrierVisit();
			// Unlike the TBD check, an outbound visit that cannot be resolved fails here, and
			// generic ids get no exemption.
			if (obCv == null) {
				throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_NO_PLAN, null, unitId);
			}
			//not the right vessel
			if (!inCv.getCvId().equalsIgnoreCase(obCv.getCvId())) {
				throw BizViolation.create(InventoryPropertyKeys.UNIT_ROUTED_TO_DIFF_VSL, null, unitId, obCv.getCvId());
			}
		}
	}

	/**
	 * Additional validation to verify that the two UFVs involved in the swap are valid.  The validity of swapping a regular
	 * unit or a TBD unit with another unit has already been verified before reaching this call, so those checks do not need
	 * to be separately done (at least in this call path).  However, in the case of vessel load swap, stowage factor is an additional
	 * check.  The PEA implementation provides this additional validation.
	 *
	 * @param inUfv1 - swappable 1
	 * @param inUfv2 - swappable 2
	 * @throws BizViolation - throw if the units do not pass validation
	 */
	@Override
	public void validateUfvSwappableForVesselLoad(UnitFacilityVisit inUfv1, UnitFacilityVisit inUfv2) throws BizViolation {
		// Nulls are rejected before any dereference; both message arguments are null because no
		// unit id is known.
		if (inUfv1 == null || inUfv2 == null) {
			throw BizViolation.create(InventoryPropertyKeys.NULL_UFV_IN_SWAP_CHECK, null, null);
		}

		String unit1Id = inUfv1.getUfvUnit().getUnitId();
		String unit2Id = inUfv2.getUfvUnit().getUnitId();

		// If there is no stow factor on the unit, set it to empty string
		String stowFactor1 = inUfv1.obtainUfvStowFactor();
		stowFactor1 = (stowFactor1 != null) ? stowFactor1 : "";
		String stowFactor2 = inUfv2.obtainUfvStowFactor();
		stowFactor2 = (stowFactor2 != null) ? stowFactor2 : "";

		if (!stowFactor1.equals(stowFactor2)) {
			// Message arguments come in pairs: each unit id is followed by its own stow factor.
			throw BizViolation.create(InventoryPropertyKeys.STOW_FACTOR_MISMATCH_IN_SWAP_CHECK,
									  (Throwable) null,
									  null,
									  null,
									  unit1Id,
									  stowFactor1,
									  unit2Id,
									  stowFactor2);
		}
	}

	/**
	 * Retrieve the list of TBD units that are pending assignment to a vessel position.  This may need to be determined as a need to
	 * swap in this position upon arrival from vessel overstow, upon vessel changes, or by just receipt if the position is set prior to
	 * actual receipt of the given unit.  Other components can determine their own logic for performing the swaps at the appropriate
	 * time or make the assumption that this type of TBD unit will not need to be swapped.
	 *
	 * @param inVesselPos - vessel position that is being evaluated to return TBD units that may need to be swapped into it
	 * @return List - list of TBD units that may be pending a swap onto this vessel position
	 */
	@Override
	public List<TbdUnit> getTbdUnitsPlannedToVesselPosition(LocPosition inVesselPos) {
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		List<TbdUnit> tbdUnitList = new ArrayList<TbdUnit>();
		// Only planned vessel-load work instructions on this exact position are considered.
		List<WorkInstruction> plannedWiList = unitFinder.findWorkInstructionByPosition(inVesselPos, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);

		for (WorkInstruction wi : plannedWiList) {
			UnitYardVisit uyv = wi.getWiUyv();
			// Instructions tied to a unit yard visit belong to real units and are skipped; only
			// TBD placeholders are returned, and the list is empty when there are none.
			if (uyv == null) {
				TbdUnit plannedTbdUnit = wi.getWiTbdUnit();
				if (plannedTbdUnit != null) {
					tbdUnitList.add(plannedTbdUnit);
				}
			}
		}
		return tbdUnitList;
	}
}
