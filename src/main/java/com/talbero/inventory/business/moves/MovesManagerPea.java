/*
 * Holds the moves business logic: creating a work instruction for a unit in a yard, and setting
 * the fetch state of a work instruction. createWorkInstruction first checks that the unit's active
 * facility visit belongs to the yard's facility, then hands off to
 * WorkInstruction.findOrCreateWorkInstruction. updateWiFetchState accepts only PRIORITY_FETCH or
 * NONE. It gathers the instruction, its twin companion and its tandem set, and updates each one
 * through updateWiFetchStateInternal, which sets the fetch state and the imminent-move flag. For a
 * priority fetch, it may also update the unit's power status.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.MovesManager;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Business logic around moves.
 */
public class MovesManagerPea extends BaseSessionPea implements MovesManager {

  /**
   * @see MovesManager#createWorkInstruction(com.talbero.inventory.business.units.Unit,com.talbero.argo.business.model.Yard, Double, com.talbero.inventory.business.moves.WorkQueue,int)
   */
  @Override
  public WorkInstruction createWorkInstruction(Unit inUnit, Yard inYard, Double inMoveNumber,
                                               WorkQueue inWq, int inSequence) {
    Facility facility = inYard.getYrdFacility();

    UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
    // The unit must have an active facility visit at the yard's own facility, or a BizFailure is
    // thrown before any lookup or creation happens.
    if (ufv != null) {
      if (!facility.equals(ufv.getUfvFacility())) {
        throw BizFailure.create("active UFY is not for facility of move");
      }
    }
    else {
      throw BizFailure.create("no active UnitFacilityVisit found");
    }

    UnitYardVisit uyv = ufv.getUyvForYard(inYard);
    return WorkInstruction.findOrCreateWorkInstruction(uyv, inMoveNumber, inWq, inSequence);
  }

  @Override
  public void updateWiFetchState(@NotNull Long inWiGkey, @NotNull WiEcStateEnum inWiEcStateEnum) throws BizViolation {
    // Any state other than these two is rejected with a BizViolation that carries the offending
    // state.
    if (!WiEcStateEnum.PRIORITY_FETCH.equals(inWiEcStateEnum) && !WiEcStateEnum.NONE.equals(inWiEcStateEnum)) {
      throw BizViolation.create(InventoryPropertyKeys.ERROR_UNSUPPORTED_FETCH_STATE, null,
                                inWiEcStateEnum);
    }
    assert inWiGkey != null;
    // The HashSet merges duplicates by equals, so an instruction reached both as twin and as
    // tandem member is updated once.
    Set<WorkInstruction> wisToUpdate = new HashSet<WorkInstruction>();

    WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class, inWiGkey);
    assert wi != null;
    wisToUpdate.add(wi);
    // The twin companion and the tandem set are updated too.
    WorkInstruction twinWi = wi.getTwinCompanion();
    if (twinWi != null) {
      wisToUpdate.add(twinWi);
    }
    wisToUpdate.addAll(wi.getAllWorkInstructionsInTandemSet());
    for (WorkInstruction wiToUpdate : wisToUpdate) {
      // Each instruction is reloaded by gkey, and a BizViolation thrown for one stops the loop;
      // because HashSet order is unspecified, which ones were already updated is not fixed.
      updateWiFetchStateInternal(wiToUpdate.getWiGkey(), inWiEcStateEnum);
    }
  }

  private void updateWiFetchStateInternal(Long inWiGkey, WiEcStateEnum inWiEcStateEnum) throws BizViolation {
    WorkInstruction workInstruction = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class, inWiGkey);
    assert workInstruction != null;
    workInstruction.updateWiEcStateFetch(inWiEcStateEnum);

    // PRIORITY_FETCH marks the move imminent and NONE clears the mark, so the flag always follows
    // the latest fetch state.
    if (WiEcStateEnum.PRIORITY_FETCH.equals(inWiEcStateEnum)) {
      workInstruction.setWiIsImminentMove(true);
      Unit unit = workInstruction.getWiUfv().getUfvUnit();

      try {
        // See if reefer disconnect order needs to be issued.
        Boolean isImmrfr = ArgoXpsUtils.isIMMRFR();
        // Both Boolean values are unboxed here, and the power update runs only for a powered unit
        // when isIMMRFR is true.
        if (unit.getUnitIsPowered() && isImmrfr) {
          unit.updateOnPowerStatus(true, false, false);
        }
      }
      catch (BizViolation inViolation) {
        LOGGER.warn("could not issue reefer disconnect order " + inViolation);
        // The violation is logged and rethrown, so it propagates out of updateWiFetchState.
        throw inViolation;
      }
    }
    else {
      workInstruction.setWiIsImminentMove(false);
    }
  }

  // ------------------------------------------------------------------
  // BEGINNING OF SECTION CONTAINING MEMBER VARIABLES
  // ------------------------------------------------------------------
  private static final Logger LOGGER = LogManager.getLogger(MovesManagerPea.class);
//------------------------------------------------------------------
// END OF SECTION CONTAINING MEMBER VARIABLES
//------------------------------------------------------------------
}
