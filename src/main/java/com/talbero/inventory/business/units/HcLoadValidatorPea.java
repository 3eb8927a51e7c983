/*
 * Decides whether loading a unit visit into a vessel or railcar slot is accepted or rejected with
 * a BizViolation, and whether a TbdUnit merge or a load swap is needed. validate resets per-call
 * state in init and fills three lists from the unit finder: units now in the slot, units planned
 * to it and TbdUnits planned to it. It then classifies the slot as a LoadingSlotStateEnum and the
 * unit as planned or unplanned to this carrier, and validateLoad applies the rule for that pair. A
 * custom extension handler, reached through invokeCustomValidation, can override some rejections.
 * Swap checks read numbered candidate gkeys from a position response map and write the chosen
 * gkeys into the caller's inOutTbdGkeys map, so isTbdMergeRequired and isLoadSwapRequired report
 * on the most recent validate call.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.HcTbdUnitManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.HcLoadActionEnum;
import com.talbero.inventory.business.atoms.LoadingSlotStateEnum;
import com.talbero.inventory.business.atoms.LoadingUfvPlanningStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.extension.handlers.ICustomUnplannedLoadValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the state of one validation at a time; each validate call overwrites the lists and flags
 * that the getters report.
 */
public class HcLoadValidatorPea implements HcLoadValidator {

	/**
	 * Leaves the unit and position null; validate supplies both through init.
	 */
	public HcLoadValidatorPea() {
		this(null, null);
	}

	/**
	 * The unit and position set here are replaced by the arguments of the next validate call,
	 * because init overwrites both.
	 */
	public HcLoadValidatorPea(UnitFacilityVisit inUfv, LocPosition inPos) {
		_ufvToLoad = inUfv;
		_posToLoad = inPos;
	}

	@Override
	public void validate(@NotNull UnitFacilityVisit inLoadingUfv,
						 @NotNull LocPosition inLoadingPos) throws BizViolation {
		// Delegates with no visit details, so the extension handler receives a null VV_DETAILS
		// parameter.
		validate(inLoadingUfv, inLoadingPos, null);
	}

	@Override
	public void validate(@NotNull UnitFacilityVisit inLoadingUfv,
						 @NotNull LocPosition inLoadingPos, VisitDetails inVvd) throws BizViolation {
		// Supplies throwaway maps, so gkeys chosen during a swap check are not visible to the
		// caller. The mode "SINGLE" matches SINGLE_MODE because modes are compared with
		// equalsIgnoreCase.
		validate(inLoadingUfv, inLoadingPos, inVvd, new HashMap<String, Long>(), new HashMap<String, Object>(), "SINGLE");
	}

	@Override
	public void validate(@NotNull UnitFacilityVisit inLoadingUfv,
						 @NotNull LocPosition inLoadingPos, VisitDetails inVvd,
						 @NotNull Map<String, Long> inOutTbdGkeys,
						 Map<String, Object> inPosResponseFromXPS, String inCurrentMode)
			throws BizViolation {

		// The unit counts as PLANNED only when isUfvPlannedToCurrentCarrier confirms it below.
		LoadingUfvPlanningStateEnum loadUfvState = LoadingUfvPlanningStateEnum.UNPLANNED;
		//-Initialize all variables to be used to validate to their concrete values
		init(inLoadingUfv, inLoadingPos, inVvd);
		// Must run after init, which empties the occupant lists, and before
		// determineLoadingSlotState, which reads them.
		determineSlotOccupant();

		// May throw: a swappability violation on a mismatched planned unit leaves validate unless
		// the extension allows loading on mismatch plans.
		LoadingSlotStateEnum loadingSlotState = determineLoadingSlotState();
		if (isUfvPlannedToCurrentCarrier()) {
			loadUfvState = LoadingUfvPlanningStateEnum.PLANNED;
		}
		validateLoad(loadUfvState, loadingSlotState, inOutTbdGkeys,
				inPosResponseFromXPS, inCurrentMode);
	}

	protected void validateLoad(LoadingUfvPlanningStateEnum inLoadUfvState,
			LoadingSlotStateEnum inLoadingSlotState,
			 Map<String, Long> inOutTbdGkeys,
			Map<String, Object> inPosResponseFromXPS, String inCurrentMode) throws BizViolation {

		HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery
				.getBean("HcTbdUnitManager");
		// Reset here so that a validation which never reaches validateTbdMerge reports no merge.
		_isTbdMergeReqd = false;
		// Two-level lookup: first the planning state, then the slot state. A pair with no entry
		// gives null. For example, LOADINGUNITINSLOT is in neither table, so no branch below
		// matches and the load passes without error. Only ACCEPTLOAD is tested; every other action
		// is handled by the branches on slot state.
		HcLoadActionEnum hcLoadAction = HC_LOAD_ACTION_MAP.get(
				inLoadUfvState).get(inLoadingSlotState);
		// ACCEPTLOAD arises only for a planned unit with MATCHUNITPLANNEDTOSLOT or
		// LOADINGUNITPLANNEDTOSLOT. Both states imply a non-empty planned-occupant list, so get(0)
		// has an element.
		if (HcLoadActionEnum.ACCEPTLOAD.equals(hcLoadAction)) { //UnitPlannedToSlot
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(_ufvToLoad,
					_slotOccupantUfvsFuture.get(0));
			return;
		} else if (LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT.equals(inLoadingSlotState)) {
			validateTbdMerge(inOutTbdGkeys, inPosResponseFromXPS, inCurrentMode);
		} else if (LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT.equals(inLoadingSlotState)
				&& (LoadingUfvPlanningStateEnum.PLANNED.equals(inLoadUfvState) || LoadingUfvPlanningStateEnum.UNPLANNED
				.equals(inLoadUfvState))) {
			// Message arguments fall back to placeholder text when the unit or the position is
			// missing.
			String unitId = _ufvToLoad != null && _ufvToLoad.getUfvUnit() != null ? _ufvToLoad
					.getUfvUnit().getUnitId() : "UNKNOWN";
			String loadToPosition = "UNKNOWN SLOT";
			if (_posToLoad != null) {
				// Rail slots are qualified with the railcar id, giving locId.slot.
				if (_posToLoad.isRailPosition()) {
					loadToPosition = _posToLoad.getPosLocId() + "."
							+ _posToLoad.getPosSlot();
				} else {
					loadToPosition = _posToLoad.getPosSlot();
				}
			}
			throw BizViolation.create(
					InventoryPropertyKeys.HC_ERROR_MISMATCH_TBD_PLANNED_TO_SLOT,
					null, unitId, loadToPosition);
		} else if (LoadingSlotStateEnum.UNITINSLOT.equals(inLoadingSlotState)) {// Unit
																				// in
																				// slot
			BizViolation bz = BizViolation.create(InventoryPropertyKeys.OCCUPIED_SLOT, null, _slotOccupantUfvsCurrent
							.get(0).getUfvUnit().getUnitId(),
					_posToLoad.getPosSlot());
			// The violation names the first unit already in the slot. It is thrown unless the
			// extension handler returns true for occupied slots.
			if (!isHCAllowedToLoadToOccupiedSlots()) {
				throw bz;
			}
		} else if (LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT.equals(inLoadingSlotState)) {// Mismatch unit planned to slot
			// Rail slots get the locId.slot form, as in the TbdUnit mismatch message.
			String loadToPosition = _posToLoad.getPosSlot();
			if (_posToLoad.isRailPosition()) {
				loadToPosition = _posToLoad.getPosLocId() + "."
						+ _posToLoad.getPosSlot();
			}
			BizViolation bz = BizViolation.create(InventoryPropertyKeys.MISMATCH_UNIT_PLANNED_TO_SLOT, null,
							_ufvToLoad.getUfvUnit().getUnitId(),
							_slotOccupantUfvsFuture.get(0).getUfvUnit()
									.getUnitId(), loadToPosition);
			// Thrown unless the extension handler allows loading over another unit's plan.
			if (!isHCAllowedToLoadOnMismatchPlans()) {
				throw bz;
			}
		} else if (LoadingSlotStateEnum.EMPTY.equals(inLoadingSlotState)) {// No unit planned to slot
			// and no unit currently in the slot
			BizViolation bz = BizViolation.create(InventoryPropertyKeys.NO_PLAN_FOR_SLOT, null, _posToLoad.getPosSlot());
			// Thrown unless the extension handler allows loading into a slot that has no plan and
			// no occupant.
			if (!isHCAllowedToLoadToEmptySlots()) {
				throw bz;
			}
		} else if (LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT.equals(inLoadingSlotState)
				&& LoadingUfvPlanningStateEnum.UNPLANNED.equals(inLoadUfvState)) { // Unplanned unit
			// A planned unit in this state is accepted by the ACCEPTLOAD branch, so only an
			// unplanned unit reaches here, and it is always rejected.
			throw BizViolation.create(InventoryPropertyKeys.MATCH_UNIT_PLANNED_TO_SLOT, null, _ufvToLoad
					.getUfvUnit().getUnitId(), _posToLoad.getPosSlot());
		}
	}

	/**
	 * Rejects a swap when the position response holds a "ufvGkey1" key, marking a container
	 * planned to the slot. The key's presence decides, not its value, and the value is passed into
	 * the message.
	 */
	protected void validateLoadSwapForCtrs(Map<String, Object> inPosResponseFromXPS) throws BizViolation{
		
		boolean isCurrPlanACtr = inPosResponseFromXPS.containsKey("ufvGkey1");

		if (isCurrPlanACtr) {
			Object plannedCtr = inPosResponseFromXPS.get("ufvGkey1");
			String pos = _posToLoad != null ? _posToLoad.getPosSlot()
					: "UNKNOWN SLOT";
						
			BizViolation bz = BizViolation.create(InventoryPropertyKeys.HC_ERROR_CANNOT_SWAP_WITH_CONTAINER_PLANNED_TO_SLOT, 
					null, plannedCtr, pos);
			
			throw bz;			
		}
	}
	
	/**
	 * Runs only when the response holds a "tbdGkey1" key. It walks the numbered swap candidates
	 * for the current mode through validateTbdSwap, which returns 1 for a usable candidate, 0 for
	 * an unusable one and -1 when candidate number i is absent. It throws if the final result is
	 * below 1.
	 */
	protected void validateLoadSwapForTBDs(Map<String, Object> inPosResponseFromXPS, Map<String, Long> inOutTbdGkeys, String inCurrentMode) throws BizViolation{
		
		boolean isCurrPlanATbd = inPosResponseFromXPS.containsKey("tbdGkey1");
		if(!isCurrPlanATbd)
			return;
		
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("Next plan in sequence has a TBD planned to the load slot.");
		}
		
		int canLoad = 0;
		String currentMode = inCurrentMode;
		boolean singleMode = SINGLE_MODE.equalsIgnoreCase(currentMode);
		boolean twinMode = TWIN_MODE.equalsIgnoreCase(currentMode);
		boolean tandemMode = TANDEM_MODE.equalsIgnoreCase(currentMode);
		boolean quadMode = QUAD_MODE.equalsIgnoreCase(currentMode);

		if(singleMode) {
			// Single mode needs one usable candidate: 0 moves on to the next number, 1 stops with
			// success and -1 stops with failure. Example: candidate 1 returns 0 and candidate 2
			// returns 1, so the loop ends with canLoad 1 and tbdGkey2 saved. The loop ends only
			// when a number is missing or a candidate matches.
			for(int i =1; ; i++){						
				canLoad = validateTbdSwap(inPosResponseFromXPS, i, inOutTbdGkeys);				
				if(canLoad == -1 || canLoad == 1){
					break;
				}						
			}
		} else if(twinMode) {
			// Twin mode needs both candidates 1 and 2 to return 1. The first result below 1 ends
			// the loop and leads to the throw below.
			for(int i =1; i <= 2; i++){						
				canLoad = validateTbdSwap(inPosResponseFromXPS, i, inOutTbdGkeys);				
				if(canLoad < 1){
					break;
				}						
			}
		} else if(tandemMode) {
			// Tandem checks three candidates when the response carries "loadPos3", otherwise two.
			boolean isTandem3 = inPosResponseFromXPS.containsKey("loadPos3");
			int cntrCtr = isTandem3 ? 3 : 2;
			for(int i =1; i <= cntrCtr; i++){						
				canLoad = validateTbdSwap(inPosResponseFromXPS, i, inOutTbdGkeys);				
				if(canLoad < 1){
					break;
				}						
			}
		} else if(quadMode) {
			// Quad mode needs all of candidates 1 to 4 to be usable.
			for(int i =1; i <= 4; i++){						
				canLoad = validateTbdSwap(inPosResponseFromXPS, i, inOutTbdGkeys);				
				if(canLoad < 1){
					break;
				}						
			}
	}

		// Also reached with canLoad still 0 when the mode matches none of the four names. Gkeys
		// saved for earlier candidates stay in inOutTbdGkeys even when this throws.
		if(canLoad < 1){
			String pos = _posToLoad != null ? _posToLoad.getPosSlot()
					: "UNKNOWN SLOT";
					
			BizViolation bz = BizViolation.create(InventoryPropertyKeys.HC_ERROR_CANNOT_SWAP_WITH_TBD_PLANNED_TO_SLOT, 
				null, pos);
		
			throw bz;
		}
	}
	
	/**
	 * Checks candidate number inSequence. A container candidate under candidateUFVGkey<n> takes
	 * precedence; candidateTBDGkey<n> is read only when that value is null.
	 */
	private int validateTbdSwap(Map<String, Object> inPosResponseFromXPS, int inSequence, Map<String, Long> inOutTbdGkeys) throws BizViolation{
		int canLoad = 0;
		
		String key = "candidateUFVGkey" + inSequence;
		Long gkey = (Long) inPosResponseFromXPS.get(key );
		if(gkey == null) 
		{
			String key2 = "candidateTBDGkey" + inSequence;
			Long tbdGkey = (Long) inPosResponseFromXPS.get(key2);
			if(tbdGkey == null) {
				// Neither key has a value, which the callers treat as the end of the candidate
				// list.
				return -1;
			}

			TbdUnit loadingTbd = (TbdUnit) HibernateApi.getInstance().load(TbdUnit.class, tbdGkey);
			TbdUnitLoadValidator tbdValidator = new TbdUnitLoadValidator(loadingTbd, _ufvToLoad);
			try {
				// A BizViolation from this check is logged and rethrown, which aborts the whole
				// swap validation. Any other exception only marks this candidate unusable with 0.
				tbdValidator.validateAll(_moveKind);
				canLoad = 1;
				saveGkeyToSession(tbdGkey, inSequence, inOutTbdGkeys);
				
			} catch (BizViolation bvi) {
				String unitId = _ufvToLoad != null && _ufvToLoad.getUfvUnit() != null ? _ufvToLoad
						.getUfvUnit().getUnitId() : "UNKNOWN";
				LOGGER.error("Cannot swap " + unitId + " and " + loadingTbd , bvi);
				throw bvi;
			} catch (Exception ex){
				canLoad = 0;
			}
		} else {
			LOGGER.info("Check if available CTR is a match to load");
			// A container candidate's gkey identifies a UnitYardVisit. A missing visit, or one
			// without a facility visit, leaves canLoad at 0.
			UnitYardVisit loadingUyv = (UnitYardVisit) HibernateApi.getInstance().load(UnitYardVisit.class, gkey);
			if(loadingUyv != null && loadingUyv.getUyvUfv() != null){				
				UnitFacilityVisit loadingUfv = loadingUyv.getUyvUfv();
				// The unit being loaded must be swappable with the candidate; only then is the
				// gkey recorded.
				canLoad = _ufvToLoad.isUfvSwappableForVesselLoad(loadingUfv) ? 1 : 0;
				if(canLoad == 1){
					saveGkeyToSession(gkey, inSequence, inOutTbdGkeys);
				}
			}
		}		
		return canLoad;
	}
	
	private void saveGkeyToSession(Long inGkey, int inSequence, Map<String, Long> inOutTbdGkeys){
		// TbdUnit gkeys and yard visit gkeys are both written under "tbdGkey"+n, so the caller
		// receives the chosen candidate for each sequence number. A later write for the same
		// number replaces the earlier one.
		inOutTbdGkeys.put("tbdGkey" + inSequence, inGkey);
	}

	/**
	 * Looks for units currently in the loading slot. If there are none, collects the units
	 * and TBD units planned to the slot.
	 */
	protected void determineSlotOccupant() {

		// Planned occupants are collected only when the slot is empty now. With a unit in the
		// slot, the planned-unit and TbdUnit lists stay empty.
		determineSlotOccupantCurrent();
		if (_slotOccupantUfvsCurrent == null
				|| _slotOccupantUfvsCurrent.isEmpty()) {
			determinSlotOccupantFuture();
		}

	}

	protected void determineSlotOccupantCurrent() {
		// _moveKind selects a vessel or rail lookup and must already be set by init.
		_slotOccupantUfvsCurrent = getUnitFinder().findUfvsByCarrierPosition(
				_moveKind, _posToLoad);
	}

	/**
	 * Collects the UFVs and TBD units planned to the slot
	 */
	protected void determinSlotOccupantFuture() {

		List<WorkInstruction> plannedWiList = getUnitFinder()
				.findWorkInstructionByPosition(_posToLoad, _moveKind,
						WiMoveStageEnum.PLANNED);

		// A work instruction with a yard visit contributes that visit's facility visit, if it has
		// one. Only instructions without a yard visit are checked for a TbdUnit.
		for (WorkInstruction wi : plannedWiList) {
			UnitYardVisit uyv = wi.getWiUyv();
			if (uyv != null) {
				UnitFacilityVisit plannedUfv = uyv.getUyvUfv();
				if (plannedUfv != null) {
					_slotOccupantUfvsFuture.add(plannedUfv);
				}
			} else {
				TbdUnit plannedTbdUnit = wi.getWiTbdUnit();
				if (plannedTbdUnit != null) {
					_slotTbdUnits.add(plannedTbdUnit);
				}
			}
		}

	}

	/**
	 * Classifies the slot in priority order: loading unit already in it, another unit in it,
	 * loading unit planned to it, another unit planned to it, a TbdUnit planned to it, else EMPTY.
	 */
	protected LoadingSlotStateEnum determineLoadingSlotState()
			throws BizViolation {
		LoadingSlotStateEnum loadingSlotState;

		if (_slotOccupantUfvsCurrent.contains(_ufvToLoad)) {
			loadingSlotState = LoadingSlotStateEnum.LOADINGUNITINSLOT;
		} else if (!_slotOccupantUfvsCurrent.isEmpty()) {
			// If slot occupant from yard/ship is not the UnitToLoad and UnitToLoad is not already
			// in the slot
			loadingSlotState = LoadingSlotStateEnum.UNITINSLOT;
		} else if (_slotOccupantUfvsFuture.contains(_ufvToLoad)) {
			loadingSlotState = LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT;
		} else if (!_slotOccupantUfvsFuture.isEmpty()) {
			// If slot occupant from plan is not the UnitToLoad
			UnitFacilityVisit futureUfv = _slotOccupantUfvsFuture.get(0);
			// Only the first planned unit is compared.
			boolean isSwappableValidationError = false;
			// When mismatch loads are not allowed, a swappability violation leaves this method and
			// aborts validate. When they are allowed, the violation is caught and turns the state
			// into a mismatch.
			if (!isHCAllowedToLoadOnMismatchPlans()) {
				futureUfv.validateUfvSwappableForVesselLoad(_ufvToLoad);
			} else {
				try {
					futureUfv.validateUfvSwappableForVesselLoad(_ufvToLoad);
				} catch (BizViolation inBizViolation) {
					isSwappableValidationError = true;
				}
			}
			// MATCHUNITPLANNEDTOSLOT needs both the swappability check and
			// isUfvSwappableHasLoadPlan to succeed.
			loadingSlotState = (futureUfv.isUfvSwappableHasLoadPlan(
					_ufvToLoad, true) && !isSwappableValidationError) ? LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT
					: LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT;
		} else if (!_slotTbdUnits.isEmpty()) {
			// If any TBD Units are planned to slot, then validate whether it is mergeable to the
			// incoming UnitOnCarrier. Note that we only accept a particular Unit for a slot if
			// there are no Mismatch Plans/Presumed units in the slot.
			if (_slotTbdUnits.size() > 1) {
				LOGGER.warn("Multiple TBD Units planned to slot("
						+ _posToLoad + ")!");
			}

			// Only the first TbdUnit is checked even when several are planned. If it matches,
			// validateTbdMerge then rejects the slot for having more than one.
			TbdUnit plannedTbdUnit = _slotTbdUnits.get(0);
			try {
				TbdUnitLoadValidator tbdValidator = new TbdUnitLoadValidator(
						plannedTbdUnit, _ufvToLoad);
				tbdValidator.validateUfvSwappableForCarrierLoad();
				loadingSlotState = LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT;
			} catch (BizViolation bz) {
				loadingSlotState = LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT;
				LOGGER.error("TBD Unit with Booking Nbr "
						+ plannedTbdUnit.getTbduBkgNbr() + " and Unit "
						+ _ufvToLoad.getUfvUnit().getUnitId()
						+ " have different stow factors and one cannot be substituted for the other");
			}

		} else {
			loadingSlotState = LoadingSlotStateEnum.EMPTY;
		}
		return loadingSlotState;
	}

	/**
	 * Requires exactly one planned TbdUnit. A failing validateAll throws. Otherwise the merge flag
	 * is set, and the TbdUnit's first work instruction decides whether a load swap must also be
	 * checked.
	 */
	protected void validateTbdMerge(Map<String, Long> inOutTbdGkeys,
			Map<String, Object> inPosResponseFromXPS, String inCurrentMode)
			throws BizViolation {
		if (_slotTbdUnits.size() == 1) {
			TbdUnit tbdUnit = _slotTbdUnits.get(0);
			TbdUnitLoadValidator tbdLoadValidator = new TbdUnitLoadValidator(
					tbdUnit, _ufvToLoad);
			tbdLoadValidator.validateAll(_moveKind);
			_isTbdMergeReqd = true;
			// get(0) requires checkIfTbdUnitCanBeDeleted to return at least one work instruction.
			List<WorkInstruction> wis = TbdUnit.checkIfTbdUnitCanBeDeleted(tbdUnit.getTbduGkey());
			WorkInstruction tbdWi = wis.get(0);
			WiMoveStageEnum tbdWiMoveStage = tbdWi.getWiMoveStage();
			boolean allowCarryUnderway = tbdLoadValidator.isCarryUnderwayMoveStageAllowedForVesselLoad();
			// Swap checks apply only to non-rail loads where carry-underway stages are not allowed
			// and the TbdUnit's instruction is not CARRY_COMPLETE. Rail loads skip them.
			if (!_moveKind.equals(WiMoveKindEnum.RailLoad)
					&& !allowCarryUnderway
					&& !WiMoveStageEnum.CARRY_COMPLETE.equals(tbdWiMoveStage)) {

				validateLoadMerge(inOutTbdGkeys, inPosResponseFromXPS, inCurrentMode);
			}
		} else {
			throw BizViolation.create(
					InventoryPropertyKeys.MULTIPLE_TBD_PLANNED_TO_SLOT, null, _posToLoad.getPosSlot());
		}
	}

	protected void validateLoadMerge(Map<String, Long> inOutTbdGkeys,
			Map<String, Object> inPosResponseFromXPS, String inCurrentMode)
			throws BizViolation {

		// Every check below runs only for the ECN4 flavor; for any other flavor the merge stands
		// without a swap check.
		if (ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
			//If they configured "hc.query.xps.for.load.slot" to be on
			boolean requestXPSForLoadPos = InventoryConfig.HC_QUERY_XPS_FOR_LOAD_SLOT.isOn(ContextHelper.getThreadUserContext());
			// Without the XPS query setting no swap candidates are available, so a TbdUnit that is
			// not yet carry complete blocks the load.
			if (!requestXPSForLoadPos) {
				String loadToPosition = "UNKNOWN SLOT";
				if (_posToLoad != null) {
					if (_posToLoad.isRailPosition()) {
						loadToPosition = _posToLoad.getPosLocId() + "."
								+ _posToLoad.getPosSlot();
					} else {
						loadToPosition = _posToLoad.getPosSlot();
					}
				}
				throw BizViolation
						.create(InventoryPropertyKeys.HC_ERROR_TBD_NOT_CARRY_COMPLETE,
								null, loadToPosition);
			}
			
			// Set before the candidate checks, so it stays true even when one of them throws.
			_isLoadSwapReqd = true;
			// Runs first because the swap checks below read the map without a null check; a null
			// or candidate-less response fails here.
			if(!swapCandidatesAvailable(inPosResponseFromXPS)){
				throw BizViolation.create(InventoryPropertyKeys.NO_VALID_UNIT_AT_QC, null);
			}				
			
			// The container plan check runs before the TbdUnit candidate walk.
			validateLoadSwapForCtrs(inPosResponseFromXPS);
			validateLoadSwapForTBDs(inPosResponseFromXPS, inOutTbdGkeys, inCurrentMode);			
		}
	}

	/**
	 * Returns true once any key starting with candidateUFVGkey or candidateTBDGkey has a non-null
	 * value; keys with null values are only logged. Otherwise it returns isCandidateAvailable,
	 * which stays false.
	 */
	private boolean swapCandidatesAvailable(
			Map<String, Object> inPosResponseFromXPS) {
		boolean isCandidateAvailable = false;
		
		if (inPosResponseFromXPS != null) {
			for (Map.Entry<String, Object> xpsPosEntry : inPosResponseFromXPS.entrySet()) {
				if(xpsPosEntry.getKey().startsWith("candidateUFVGkey") || xpsPosEntry.getKey().startsWith("candidateTBDGkey")) {
					if(xpsPosEntry.getValue() != null ) {
						return true;
					} else {
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("Looking for swap candidates, found candidate key '"+ xpsPosEntry.getKey() + "'with null value.");
						}
						
					}
				}
			}
		} else if(LOGGER.isDebugEnabled()){						
			LOGGER.debug("Looking for swap candidates, inPosResponseFromXPS is null.");
		}
		
		if(LOGGER.isDebugEnabled()){			
			LOGGER.debug("Looking for swap candidates, could not find a swap candidate in the response from XPS.");
		}
		
		return isCandidateAvailable;
	}
	
	
	/**
	 * Returns true if the UFV is planned to a railcar or to the carrier of the load position
	 */
	protected Boolean isUfvPlannedToCurrentCarrier() {
		// A plan to any railcar counts, whichever railcar the load position is on. Otherwise the
		// planned location id must equal the load position's location id.
		LocPosition ufvPlannedPos = _ufvToLoad.getFinalPlannedPosition();
		if (ufvPlannedPos != null
				&& ufvPlannedPos.getPosLocType().equals(LocTypeEnum.RAILCAR)) {
			return true;
		}
		return (ufvPlannedPos != null && ufvPlannedPos.getPosLocId() != null && ufvPlannedPos
				.getPosLocId().equals(_posToLoad.getPosLocId()));
	}

	/**
	 * Asks the extension handler. When there is no extension or it is disabled, the built-in rule
	 * applies and the answer is false, so the occupied-slot violation is thrown.
	 */
	protected Boolean isHCAllowedToLoadToOccupiedSlots() {
		final String groovyMethod = "performValidationToLoadToOccupiedSlots";
		Map parameters = invokeCustomValidation(_ufvToLoad, _posToLoad,
				_visitDetails, groovyMethod).getParameters();
		ArgoExtensionResponse response = (ArgoExtensionResponse) parameters
				.get(GROOVY_RESPONSE);
		if (!shouldInvokeBuiltInValidations(response.getStatus())) {
			// RET_VALUE holds the handler's isHCAllowedToLoadToOccupiedSlots flag, read after its
			// invoke.
			return (Boolean) parameters.get(GROOVY_RET_VALUE);
		} else {
			return false;
		}
	}

	/**
	 * Same pattern for a slot planned to another unit. It may run twice per validate: once while
	 * classifying the slot and once in validateLoad.
	 */
	protected Boolean isHCAllowedToLoadOnMismatchPlans() {
		final String groovyMethod = "performValidationToLoadOnMismatchPlans";
		Map parameters = invokeCustomValidation(_ufvToLoad, _posToLoad,
				_visitDetails, groovyMethod).getParameters();
		ArgoExtensionResponse response = (ArgoExtensionResponse) parameters
				.get(GROOVY_RESPONSE);
		if (!shouldInvokeBuiltInValidations(response.getStatus())) {
			return (Boolean) parameters.get(GROOVY_RET_VALUE);
		} else {
			return false;
		}
	}

	/**
	 * Same pattern for EMPTY slots, using the extension method for unplanned slots.
	 */
	protected Boolean isHCAllowedToLoadToEmptySlots() {
		final String groovyMethod = "performValidationToLoadToUnplannedSlots";
		Map parameters = invokeCustomValidation(_ufvToLoad, _posToLoad,
				_visitDetails, groovyMethod).getParameters();
		ArgoExtensionResponse response = (ArgoExtensionResponse) parameters
				.get(GROOVY_RESPONSE);
		if (!shouldInvokeBuiltInValidations(response.getStatus())) {
			return (Boolean) parameters.get(GROOVY_RET_VALUE);
		} else {
			return false;
		}
	}

	@Override
	public Boolean isTbdMergeRequired() {
		return _isTbdMergeReqd;
	}
	
	@Override
	public Boolean isLoadSwapRequired(){
		return _isLoadSwapReqd;
	}

	@Override
	public List<TbdUnit> getPlannedTbdUnitsToSlot() {
		// Returns a new list on each call.
		return new ArrayList<TbdUnit>(_slotTbdUnits);
	}

	/**
	 * Resets the per-call lists and the merge flag. _moveKind becomes RailLoad for a railcar
	 * position and is otherwise left unchanged; it starts as VeslLoad.
	 */
	protected void init(UnitFacilityVisit inLoadingUfv,
			LocPosition inLoadingPos, VisitDetails inVvd) {
		_ufvToLoad = inLoadingUfv;
		_posToLoad = inLoadingPos;
		_visitDetails = inVvd;
		_slotOccupantUfvsCurrent = new ArrayList<UnitFacilityVisit>();
		_slotOccupantUfvsFuture = new ArrayList<UnitFacilityVisit>();
		_slotTbdUnits = new ArrayList<TbdUnit>();
		_isTbdMergeReqd = false;
		// Dereferences the position, so a null position fails here.
		if (_posToLoad.getPosLocType().equals(LocTypeEnum.RAILCAR)) {
			_moveKind = WiMoveKindEnum.RailLoad;
		}
	}

	/**
	 * Runs the CustomUnplannedLoadValidator extension method inMethodName with the unit, position
	 * and visit details. It then stores the handler's matching allow flag under RET_VALUE and its
	 * response under RESPONSE. A method name that matches none of the three leaves the flag false.
	 */
	private ArgoExtensionContext invokeCustomValidation(UnitFacilityVisit inUfv,
													LocPosition inPosition,
													VisitDetails inVvd,
													String inMethodName) {

		UserContext uc = ContextHelper.getThreadUserContext();
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc,
				"CustomUnplannedLoadValidator",
				inMethodName);
		extensionContext.setParameter("UF_VISIT", inUfv);
		extensionContext.setParameter("LOC_POSITION", inPosition);
		extensionContext.setParameter("VV_DETAILS", inVvd);
		ICustomUnplannedLoadValidator handler = (ICustomUnplannedLoadValidator)
				PortalApplicationContext.getBean("customUnplannedLoadValidator");
		ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(extensionContext);
		boolean validation = false;
		if (inMethodName.equalsIgnoreCase("performValidationToLoadToUnplannedSlots")) {
			validation = handler.isHCAllowedToUnplannedLoad();
		} else if (inMethodName.equalsIgnoreCase("performValidationToLoadOnMismatchPlans")) {
			validation = handler.isHCAllowedToLoadOnMismatchPlans();
		} else if (inMethodName.equalsIgnoreCase("performValidationToLoadToOccupiedSlots")) {
			validation = handler.isHCAllowedToLoadToOccupiedSlots();
		}
		extensionContext.setParameter("RET_VALUE", validation);
		extensionContext.setParameter("RESPONSE", response);

		return extensionContext;
	}

	/**
	 * True when there is no extension or it is disabled; the isHCAllowed methods turn this into
	 * false.
	 */
	boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus){
		return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) ||
				ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
	}

	private static UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	/**
	 * Units currently in the slot, filled by determineSlotOccupantCurrent.
	 */
	private List<UnitFacilityVisit> _slotOccupantUfvsCurrent = new ArrayList<UnitFacilityVisit>();
	/**
	 * Units planned to the slot, filled only when the current list is empty.
	 */
	private List<UnitFacilityVisit> _slotOccupantUfvsFuture = new ArrayList<UnitFacilityVisit>();
	/**
	 * TbdUnits planned to the slot, collected alongside the planned units.
	 */
	private List<TbdUnit> _slotTbdUnits = new ArrayList<TbdUnit>();
	private UnitFacilityVisit _ufvToLoad;
	private LocPosition _posToLoad;
	private VisitDetails _visitDetails;
	/**
	 * Set by validateTbdMerge after a TbdUnit passes validateAll.
	 */
	private Boolean _isTbdMergeReqd = false;
	private Boolean _isLoadSwapReqd = false;
	/**
	 * Vessel load by default; init switches it to RailLoad for railcar positions.
	 */
	private WiMoveKindEnum _moveKind = WiMoveKindEnum.VeslLoad;

	/**
	 * Action per slot state for a unit planned to this carrier; LOADINGUNITINSLOT has no entry.
	 */
	private static final Map<LoadingSlotStateEnum, HcLoadActionEnum> LOAD_ACTION_FOR_PLANNED_UNIT;

	/**
	 * Action per slot state for an unplanned unit; LOADINGUNITINSLOT and LOADINGUNITPLANNEDTOSLOT
	 * have no entry.
	 */
	private static final Map<LoadingSlotStateEnum, HcLoadActionEnum> LOAD_ACTION_FOR_UNPLANNED_UNIT;

	private static final Map<LoadingUfvPlanningStateEnum, Map<LoadingSlotStateEnum, HcLoadActionEnum>> HC_LOAD_ACTION_MAP;

	static {

		LOAD_ACTION_FOR_PLANNED_UNIT = new HashMap<LoadingSlotStateEnum, HcLoadActionEnum>(
				7);
		LOAD_ACTION_FOR_PLANNED_UNIT
				.put(LoadingSlotStateEnum.UNITINSLOT,
						HcLoadActionEnum.OVERRIDESLOTIFALLOWED);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(
				LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT,
				HcLoadActionEnum.ACCEPTLOAD);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(
				LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT,
				HcLoadActionEnum.OVERRIDESLOTIFALLOWED);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(
				LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT,
				HcLoadActionEnum.ACCEPTLOAD);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(LoadingSlotStateEnum.EMPTY,
				HcLoadActionEnum.OVERRIDESLOTIFALLOWED);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(
				LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);
		LOAD_ACTION_FOR_PLANNED_UNIT.put(
				LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);

		LOAD_ACTION_FOR_UNPLANNED_UNIT = new HashMap<LoadingSlotStateEnum, HcLoadActionEnum>(6);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(LoadingSlotStateEnum.UNITINSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(
				LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(
				LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(LoadingSlotStateEnum.EMPTY,
				HcLoadActionEnum.NOOVERRIDESLOT);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(
				LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT,
				HcLoadActionEnum.MERGETBDANDLOAD);
		LOAD_ACTION_FOR_UNPLANNED_UNIT.put(
				LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT,
				HcLoadActionEnum.NOOVERRIDESLOT);

		// Keyed by planning state. validate passes only PLANNED or UNPLANNED, so the first lookup
		// from validate always finds a table.
		HC_LOAD_ACTION_MAP = new HashMap<LoadingUfvPlanningStateEnum, Map<LoadingSlotStateEnum, HcLoadActionEnum>>(
				2);
		HC_LOAD_ACTION_MAP.put(LoadingUfvPlanningStateEnum.PLANNED,
				LOAD_ACTION_FOR_PLANNED_UNIT);
		HC_LOAD_ACTION_MAP.put(LoadingUfvPlanningStateEnum.UNPLANNED,
				LOAD_ACTION_FOR_UNPLANNED_UNIT);
	}

	/**
	 * Mode names for validateLoadSwapForTBDs, matched case-insensitively against inCurrentMode.
	 */
	private static final String TWIN_MODE = "twin";
	private static final String TANDEM_MODE = "tandem";
	private static final String QUAD_MODE = "quad";
	private static final String SINGLE_MODE = "single";
	/**
	 * Parameter keys that invokeCustomValidation sets on the extension context and the isHCAllowed
	 * methods read back.
	 */
	private static final String GROOVY_RESPONSE = "RESPONSE";
	private static final String GROOVY_RET_VALUE = "RET_VALUE";
	private static final Logger LOGGER = Logger.getLogger(HcLoadValidatorPea.class);
}
