package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks one UFV's copies in the chain of following carrier visits (getCvNextCv). It creates,
 * moves or removes the UFV of the next visit and continues down the chain. Most entry points do
 * nothing unless CarrierVisibilitySetting.shouldPropagate() is true.
 */
public class UnitFacilityVisitVisibility {

  private final UnitFacilityVisit _ufv;

  private static final Logger LOGGER = Logger.getLogger(UnitFacilityVisitVisibility.class);

  public UnitFacilityVisitVisibility(@NotNull final UnitFacilityVisit inUfv) {
    _ufv = inUfv;
  }

  /**
   * Method tries to find the next connecting vessel visit and creates UFV for that vessel visit.
   *
   * @param inLocPosition
   */
  public void deriveAndAddNextUfv(LocPosition inLocPosition) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }

    if (inLocPosition == null) {
      return;
    }

    // If the position has no inbound visit, or only a generic one, the visit is hydrated from the
    // position's loc gkey instead.
    CarrierVisit cv = inLocPosition.resolveInboundCarrierVisit();
    if (cv == null || cv.isGenericCv()) {
      cv = CarrierVisit.hydrate(inLocPosition.getPosLocGkey());
    }

    // Nothing is propagated from a generic visit.
    if (cv.isGenericCv()) {
      return;
    }
    // Check if Carriers Inventory audit is currently running
    CarrierInventoryAudit audit = InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit();
    // While this thread is running a carrier inventory audit, propagation runs at once. Otherwise
    // it is handed to the visibility manager as a callback, with a context built from cv.
    if (audit != null){
      deriveAndAddNextUfv(inLocPosition, cv.getCvNextCv());
    }
    else {
      // The next visit is read now, so the callback uses the successor as it was when the move
      // happened.
      final CarrierVisit nextCv = cv.getCvNextCv();
      IPropagateVisibility propagateVisibility = new IPropagateVisibility() {
        @Override
        public void propagate() {
          deriveAndAddNextUfv(inLocPosition, nextCv);

        }
      };
      CarrierVisibilityContext visibilityContext = CarrierVisibilityContext.createContextBasedOnDataSource(propagateVisibility, cv);
      CarrierVisibilityManager visibilityManager = getCarrierVisibilityManager();
      visibilityManager.propagateVisibility(visibilityContext);

    }
  }

  /**
   * Method creates a new UFV for the connecting vessel visit, if there is not already one.
   *
   * @param inLocPosition
   * @param inNextVisit
   */
  public void deriveAndAddNextUfv(LocPosition inLocPosition, CarrierVisit inNextVisit) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }

    if (inNextVisit == null) {
      return;
    }
    addNextUfv(inLocPosition, inNextVisit);
  }

  private void addNextUfv(LocPosition inLocPosition, CarrierVisit inNextVisit) {
    createInternalOnboardUnit(inLocPosition, inNextVisit);
  }

  /**
   * Creates the UFV for the next visit at the same slot, or resolves the conflict or position of an existing one.
   *
   * @param inPosition
   * @param inNextCv
   */
  private void createInternalOnboardUnit(LocPosition inPosition, CarrierVisit inNextCv) {
    // A BizViolation from any step is swallowed. The next visit can be left without its UFV, and
    // the caller is not told.
    try {
      if (inNextCv != null) {
        // Check if a UFV already exists in the complex.
        UnitFacilityVisit nextFcyUfv = _ufv.getUfvFromUfvSet(inNextCv);
        // The UFV on the next visit keeps the same slot and orientation as on the current one.
        LocPosition posOnNextCv = LocPosition.createLocPosition(inNextCv, inPosition.getPosSlot(), inPosition.getPosOrientation());
        if (nextFcyUfv == null) {
          createUfv(_ufv.getUfvUnit(), inNextCv.getCvFacility(), posOnNextCv, inNextCv);
        } else {
          // Order matters. A position conflict is reverted first. A planned VeslLoad marks a plan
          // conflict only when plan-save propagation is on. The position is updated only if
          // neither applies and it differs.
          if (nextFcyUfv.hasPositionConflict()) {
            nextFcyUfv.revertConflictPosition();
          } else if (CarrierVisibilitySetting.shouldPropagatePlanSave() && !nextFcyUfv.hasPositionConflict() && nextFcyUfv.hasPlannedWiWithinComplex(WiMoveKindEnum.VeslLoad)) {
            nextFcyUfv.markUfvForPlanConflict(inNextCv);
          } else if (!posOnNextCv.isSamePosition(nextFcyUfv.getUfvLastKnownPosition())) {
            // The UFV on inNextCv is updated directly, and the walk continues from inNextCv.
            updateVisibilityInSuccessiveVisitsOnWiDelete(inNextCv, inPosition);
          }
        }
      }
      // If there is no next visit and unit has plan conflict mark the conflict position and remove from conflict list.
      else if (CarrierVisibilitySetting.shouldPropagatePlanSave() && _ufv.hasPositionConflict()) {
        _ufv.revertConflictPosition();
      }
    } catch (BizViolation e) {
      // Ignore the exception.
    }
  }


  /**
   * Creates an advised UFV of the unit for the given visit at the given position.
   *
   * @param inUfvUnit
   * @param inLocFacility
   * @param inPosOnCv
   * @param inCv
   * @return the new UFV
   * @throws BizViolation
   */
  private static UnitFacilityVisit createUfv(Unit inUfvUnit,
                                             Facility inLocFacility,
                                             LocPosition inPosOnCv,
                                             CarrierVisit inCv)
          throws BizViolation {
    UnitFacilityVisit newUfv = UnitFacilityVisit.createUnitFacilityVisit(inUfvUnit, inLocFacility, inPosOnCv, inCv);
    // A visit still in phase CREATED gets an S10_ADVISED UFV. Any later phase gets S20_INBOUND and
    // is flagged visible in Sparcs. The visit state is ADVISED in both cases.
    if (CarrierVisitPhaseEnum.CREATED.equals(inCv.getCvVisitPhase())) {
      newUfv.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
    } else {
      newUfv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
      newUfv.setUfvVisibleInSparcs(Boolean.TRUE);
    }
    newUfv.setUfvVisitState(UnitVisitStateEnum.ADVISED);
    newUfv.setNewlyCreated(true);

    // The UFV is saved before the audit entry that refers to it is recorded.
    HibernateApi.getInstance().save(newUfv);
    CarrierInventoryAudit.recordCarrierInventoryAudit(inCv, newUfv, CarrierInventoryAuditResultEnum.UFV_CREATED);
    return newUfv;
  }

  /**
   * Walks the chain one visit per call. It stops when there is no next visit, no UFV on it, that
   * UFV's actual inbound visit is null or generic, or its slot already matches.
   */
  public void updateVisibilityInSuccessiveVisits(@Nullable final CarrierVisit inCv, final LocPosition inToPosition) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }

    if (inCv == null || inCv.getCvNextCv() == null) {
      return;
    }

    // Update the succeeding UFVs' position in the next visit if they have a visit.
    UnitFacilityVisit nextUfv = _ufv.getUfvFromUfvSet(inCv.getCvNextCv());

    if (nextUfv == null || nextUfv.getUfvActualIbCv() == null
            || nextUfv.getUfvActualIbCv().isGenericCv()) {
      return;
    }
    LocPosition lastKnownPosition = nextUfv.getUfvLastKnownPosition();
    // Only the slot is compared. A change of orientation alone does not move the next UFV.
    if (lastKnownPosition != null && lastKnownPosition.getPosSlot() != null && lastKnownPosition.getPosSlot().equals(inToPosition.getPosSlot()))
      return;

    Serializable nextUfvGkey = nextUfv.getUfvGkey();
    // The updates go to the UFV hydrated from its gkey, not to the instance taken from the UFV
    // set.
    final UnitFacilityVisit ufvToUpdate = UnitFacilityVisit.hydrate(nextUfvGkey);

    // The latest plan is read before the position changes.
    WorkInstruction wi = ufvToUpdate.findLatestPlan();

    // The new position is built on the next UFV's own actual inbound visit, keeping slot and
    // orientation.
    LocPosition nextUfvPosition = LocPosition.createVesselPosition(nextUfv.getUfvActualIbCv(), inToPosition.getPosSlot(), inToPosition.getPosOrientation());

    ufvToUpdate.updateLastKnownPosition(nextUfvPosition, ArgoUtils.timeNow());
    ufvToUpdate.updateArrivePosition(nextUfvPosition);
    CarrierInventoryAudit.recordCarrierInventoryAudit(inCv.getCvNextCv(), ufvToUpdate, CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);

    // A ShiftOnBoard plan stops the walk. Its completed WI is recreated instead of recursing
    // further.
    if (wi != null && WiMoveKindEnum.ShiftOnBoard.equals(wi.getWiMoveKind())) {
      CarrierVisibilityManager cvm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
      cvm.recreateCompletedWi(wi);
    } else if (inCv.getCvNextCv() != null) {
      ufvToUpdate.getUfvVisibility().updateVisibilityInSuccessiveVisits(inCv.getCvNextCv(), nextUfvPosition);
    }
  }

  /**
   * Acts only when the WI belongs to this UFV and the WI's current position is on a vessel. It
   * then propagates the WI's to-position.
   */
  public void updateVisibilityInSuccessiveVisits(@NotNull final WorkInstruction inWi) {

    if (!this._ufv.equals(inWi.getWiUfv())) {
      return;
    }

    if (!inWi.getWiPosition().isVesselPosition()) {
      return;
    }
    updateVisibilityInSuccessiveVisits(inWi.getWiToPosition());
  }

  /**
   * Updates the successive visits from the last known position of the UFV, if that is a vessel position.
   */
  public void updateVisibilityInSuccessiveVisits() {
    LocPosition pos = _ufv.getUfvLastKnownPosition();
    if (!pos.isVesselPosition()) {
      return;
    }
    updateVisibilityInSuccessiveVisits(pos);
  }

  /**
   * Unlike the overload taking a visit, inNextCv is the visit whose UFV is updated directly. The
   * vessel-position check runs before the propagation setting is read.
   */
  public void updateVisibilityInSuccessiveVisitsOnWiDelete(CarrierVisit inNextCv, final LocPosition inToPosition) {
    if (!inToPosition.isVesselPosition()) {
      return;
    }

    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }

    // Update the succeeding UFVs' position in the next visit if they have a visit.
    UnitFacilityVisit nextUfv = _ufv.getUfvFromUfvSet(inNextCv);
    if (nextUfv == null || nextUfv.getUfvActualIbCv() == null
            || nextUfv.getUfvActualIbCv().isGenericCv()) {
      return;
    }

    LocPosition lastKnownPosition = nextUfv.getUfvLastKnownPosition();
    if (lastKnownPosition != null && lastKnownPosition.getPosSlot() != null && lastKnownPosition.getPosSlot().equals(inToPosition.getPosSlot()))
      return;

    Serializable nextUfvGkey = nextUfv.getUfvGkey();
    final UnitFacilityVisit ufvToUpdate = UnitFacilityVisit.hydrate(nextUfvGkey);
    WorkInstruction wi = ufvToUpdate.findLatestPlan();

    LocPosition nextUfvPosition = LocPosition.createVesselPosition(
            nextUfv.getUfvActualIbCv(),
            inToPosition.getPosSlot(),
            inToPosition.getPosOrientation());

    ufvToUpdate.updateLastKnownPosition(nextUfvPosition, ArgoUtils.timeNow());
    ufvToUpdate.updateArrivePosition(nextUfvPosition);
    // The audit is recorded against inNextCv. Recursion then continues from inNextCv to its
    // successor.
    CarrierInventoryAudit.recordCarrierInventoryAudit(inNextCv, ufvToUpdate, CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);

    if (wi != null && WiMoveKindEnum.ShiftOnBoard.equals(wi.getWiMoveKind())) {
      CarrierVisibilityManager cvm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
      cvm.recreateCompletedWi(wi);
    }
    else if (inNextCv != null) {
      ufvToUpdate.getUfvVisibility().updateVisibilityInSuccessiveVisits(inNextCv, nextUfvPosition);
    }
  }

  /**
   * Updates the position of the UFV in the succeeding vessel visits.
   *
   * @param inLocPosition Position to which the UFV was moved.
   */
  public void updateVisibilityInSuccessiveVisits(LocPosition inLocPosition) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }

    // If the position has no inbound visit, the callee returns without changes.
    CarrierVisit cv = inLocPosition.resolveInboundCarrierVisit();
    updateVisibilityInSuccessiveVisits(cv, inLocPosition);
  }

  /**
   * Removes all the UFV's from the successive vessel visits.
   */
  public void removeVisibilityFromSuccessiveVisits() {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }
    CarrierVisit ibCv = _ufv.getUfvActualIbCv();
    if (ibCv == null) {
      return;
    }
    // For a generic inbound visit, the chain starts from the visit of the latest plan's position.
    // With no plan, nothing is removed.
    if (ibCv.isGenericCv()) {
      WorkInstruction wi = _ufv.findLatestPlan();
      ibCv = wi == null ? null : wi.getWiPosition().resolveInboundCarrierVisit();
    }
    if (ibCv != null && ibCv.getCvNextCv() != null)
      propagateVisibilityRemoval(ibCv.getCvNextCv());
  }

  /**
   * Removes the UFV's from the successive visits. If the current visit is generic, the next visit is determined
   * from the work instructions of the UFV.
   *
   * @param inNextCv visit used to find the next visit when the current visit is generic
   */
  public void removeVisibilityFromSuccessiveVisits(CarrierVisit inNextCv) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return;
    }
    CarrierVisit currentCv = _ufv.getUfvActualIbCv();
    if (currentCv == null) {
      LOGGER.info(" Returning because currentCv is null ");
      return;
    }
    CarrierVisit nextCv = null;
    // inNextCv is used only when the current visit is generic, to find the next visit through the
    // UFV's WIs.
    if (!currentCv.isGenericCv()) {
      nextCv = currentCv.getCvNextCv();
    } else {
      nextCv = _ufv.getCvFromWi(inNextCv);
    }

    if (nextCv == null) {
      LOGGER.info(" Next CV is null, returning from porpagation ");
      return;
    }
    propagateVisibilityRemoval(nextCv);
  }


  /**
   * Propagates the deletion of UFV from the current visit to next visits. Also accommodates DD cases.
   *
   * @param inNextCv
   */
  private void propagateVisibilityRemoval(@NotNull CarrierVisit inNextCv) {
    // Still needed: the recursive call below passes getCvNextCv(), which is null at the end of the
    // chain.
    if (inNextCv == null) return;

    UnitFacilityVisit nextUfv = _ufv.getUfvUnit().getUfvForFacilityLiveOnly(inNextCv.getCvFacility());
    if (nextUfv == null) {
      return;
    }

    // DD case requires the below logic
    if (!inNextCv.equals(nextUfv.getUfvActualIbCv())) {
      Iterator it = _ufv.getUfvUnit().getUnitUfvSet().iterator();
      while (it.hasNext()) {
        UnitFacilityVisit ufv = (UnitFacilityVisit) it.next();
        if (inNextCv.equals(ufv.getUfvActualIbCv()))
          nextUfv = ufv; //because ufv from getUfvForFacilityLiveOnly fetches only 1 active ufv only
      }
    }

    UnitFacilityVisitVisibility nextUfvPropagation = nextUfv.getUfvVisibility();
    // The walk continues only if this UFV was actually deleted. A kept UFV ends the removal for
    // every later visit.
    if (nextUfvPropagation.removeVisibility(inNextCv)) {//Visibility removed
      nextUfvPropagation.propagateVisibilityRemoval(inNextCv.getCvNextCv());
    }
  }


  /**
   * Removes this UFV from the given visit.
   * Returns "true" if the UFV has been deleted.
   *
   * @param inCv
   * @return true if the UFV has been deleted
   */
  public boolean removeVisibilityFromCurrentVisit(CarrierVisit inCv) {
    if (!CarrierVisibilitySetting.shouldPropagate()) {
      return false;
    }

    return removeVisibility(inCv);
  }


  /**
   * Returns true only if the UFV was deleted. With plan-save on, a planned UFV is marked for plan
   * conflict on its own inbound visit instead. An active UFV is never deleted.
   */
  private boolean removeVisibility(CarrierVisit inCv) {
    if (CarrierVisibilitySetting.shouldPropagatePlanSave() && _ufv.hasPlan()) {
      _ufv.markUfvForPlanConflict(_ufv.getUfvActualIbCv());
      return false;
    }
    if (_ufv.isActive()) {
      LOGGER.warn("Active UFV cannot be deleted. Hence stopping the propagation. Please take necessary action.");
      return false;
    }
    UnitFacilityVisit ufvToDelete = UnitFacilityVisit.hydrate(_ufv.getUfvGkey());
    // The UFV is taken out of the unit's set before the delete, so the set no longer holds the
    // deleted row.
    _ufv.getUfvUnit().getUnitUfvSet().remove(ufvToDelete);

    HibernateApi.getInstance().delete(ufvToDelete);
    CarrierInventoryAudit.recordCarrierInventoryAudit(inCv, ufvToDelete, CarrierInventoryAuditResultEnum.UFV_DELETED);

    return true;
  }

  /**
   * Deletes without reading the propagation setting, without the plan or active checks, and
   * without an audit entry.
   */
  protected void removeVisibilityForVesselDelete() {
    _ufv.getUfvUnit().getUnitUfvSet().remove(_ufv);
    HibernateApi.getInstance().delete(_ufv);
  }

  private static CarrierVisibilityManager getCarrierVisibilityManager() {
    return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
  }
}
