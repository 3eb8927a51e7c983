package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Toggles a work queue between active and inactive. It refuses the change when automated CHE moves
 * would block it, and it can optionally flip power on the queue's reefers.
 */
public class WQManagerPea implements WQManager {

  @Override
  public void setWQActivation(Long inWqGkey, boolean inWantActive, boolean inFlipReeferPower)
      throws BizViolation {

    WorkQueue workQueue = WorkQueue.hydrate(inWqGkey);
    // Returns when the queue is already in the requested state, so no visit, auto-CHE or reefer
    // checks run.
    if (workQueue.getActive() == inWantActive) {
      // no-op
      return;
    }

    // A vessel-located queue may only be toggled while its visit is WORKING. A null visit is
    // rejected the same way.
    if (LocTypeEnum.VESSEL.equals(workQueue.getWqPosLocType())) {
      CarrierVisit carrierVisit = workQueue.getOwnerFromLocation();
      if (Objects.isNull(carrierVisit) || !CarrierVisitPhaseEnum.WORKING.equals(carrierVisit.getCvVisitPhase())) {
        throw BizViolation.create(InventoryPropertyKeys.VISIT_NOT_WORKING, null, carrierVisit);
      }
    }

    if (inWantActive) {
      activateWQ(workQueue, inFlipReeferPower);
    }
    else {
      deactivateWQ(workQueue, inFlipReeferPower);
    }
    // The flag is set only after activate/deactivate return. A thrown BizViolation leaves the
    // queue in its old state.
    workQueue.setActive(inWantActive);
  }


  @Override
  public boolean isWqWithReefersNeedingPowerFlip(Long inQueueGkey, boolean inWantActive)
  {
    // Uses the same selection as the power flip. Activating looks for powered reefers,
    // deactivating for unpowered ones.
    return !findReefersNeedingFlipInQueue(inQueueGkey, inWantActive).isEmpty();
  }


  @Override
  public boolean isLoadQueueWithHolds(Long inQueueGkey)
  {
    WorkQueue workQueue = WorkQueue.hydrate(inQueueGkey);
    if (!WqTypeEnum.LOAD.equals(workQueue.getWqType()))
    {
      return false;
    }
    List<WorkInstruction> incompleteWis = queryIncompleteWIsInQueueOrderedBySeq(inQueueGkey);
    for (WorkInstruction wi : incompleteWis)
    {
      // One incomplete WI whose move kind is not allowed for its unit and to-position is enough to
      // report holds.
      if (!InventoryUtil.isMoveKindAllowed(wi.getWiMoveKind(), wi.getWiUfv().getUfvUnit(), wi.getWiToPosition()))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isActivationChangeBlockedByAutoChe(Long inQueueGkey, boolean inWantActive) {
    if (inWantActive) {
      return isActivationBlockedByAutoItv(inQueueGkey);
    }
    return isDeactivationBlockedByAutoItv(inQueueGkey);
  }

  /**
   * The blocking check runs before the reefer update, so a blocked activation changes no power
   * state.
   */
  protected void activateWQ(WorkQueue inWorkQueue, boolean inPowerOffReefers) throws BizViolation {


    if (isActivationBlockedByAutoItv(inWorkQueue.getWqGkey())) {
      throw BizViolation.create(InventoryPropertyKeys.WQ_TOGGLE_BLOCKED_BY_AUTO_CHE, null);
    }

    if(inPowerOffReefers) {
      updateReefersOnActivation(inWorkQueue);
    }

  }

  /**
   * The blocking check runs before the reefer update, so a blocked deactivation changes no power
   * state.
   */
  protected void deactivateWQ(WorkQueue inWorkQueue, boolean inPowerOnReefers) throws BizViolation {
    if (isDeactivationBlockedByAutoItv(inWorkQueue.getWqGkey())) {
      throw BizViolation.create(InventoryPropertyKeys.WQ_TOGGLE_BLOCKED_BY_AUTO_CHE, null);
    }

    if(inPowerOnReefers) {
      updateReefersOnDeactivation(inWorkQueue);
    }

  }

  /**
   * Activation will be blocked if, after an earlier move working with automated CHE, another such move
   * is found that is neither bypassed nor suspended.
   * @param inQueueGkey Gkey of work queue being activated/deactivated
   * @return true if AutoChe intervention is needed to allow activation
   */
  protected boolean isActivationBlockedByAutoItv(Long inQueueGkey) {
    // The result depends on the WIs being in sequence order. The first counted auto-CHE move only
    // sets the flag, even if it is bypassed or suspended. A later one that is neither bypassed nor
    // suspended blocks. Example: auto moves at sequence 1 (suspended) and 2 (normal) block; a
    // single auto move never does.
    List<WorkInstruction> incompleteWis = queryIncompleteWIsInQueueOrderedBySeq(inQueueGkey);

    boolean foundPreviousUndispatchedMove = false;
    for (WorkInstruction wi : incompleteWis) {
      if (isWiWorkingWithAutoChe(wi)) {
        // Ignore vessel discharge moves to non-auto* positions
        if (!isVesselDischargeWiToNonAutoPos(wi)) {

          // Bypassed/Suspended don't block even if auto-assigned
          if ((!wi.isBypassed() && !wi.isSuspended()) && foundPreviousUndispatchedMove) {
            return true;
          }
          else {
            foundPreviousUndispatchedMove = true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Deactivation will be blocked if there is at least one move working with automated CHE
   * that is neither bypassed nor suspended.
   * @param inQueueGkey Gkey of work queue being activated/deactivated
   * @return true if AutoChe intervention is needed to allow deactivation
   */
  protected boolean isDeactivationBlockedByAutoItv(Long inQueueGkey) {
    // Unlike activation, a single auto-CHE move that is neither bypassed nor suspended is enough
    // to block.
    List<WorkInstruction> incompleteWis = queryIncompleteWIsInQueueOrderedBySeq(inQueueGkey);

    for (WorkInstruction wi : incompleteWis) {
      if (isWiWorkingWithAutoChe(wi)) {
        // Ignore vessel discharge moves to non-auto* positions
        if (!isVesselDischargeWiToNonAutoPos(wi)) {

          // Bypassed/Suspended don't block even if auto-assigned
          if (!wi.isBypassed() && !wi.isSuspended()) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Either an ITV or a CHE work assignment on automated equipment counts. The ITV assignment is
   * checked first.
   */
  protected boolean isWiWorkingWithAutoChe(WorkInstruction inWi) {
    if (inWi.getWiItvWorkAssignment() != null
        && inWi.getWiItvWorkAssignment().getWorkassignmentChe().isAutomatedChe()) {
      return true;
    }
    if (inWi.getWiCheWorkAssignment() != null
        && inWi.getWiCheWorkAssignment().getWorkassignmentChe().isAutomatedChe()) {
      return true;
    }
    return false;
  }

  /**
   * Checks for a vessel discharge move going to a position that is not handled automatically:
   * <ul>
   * <li>The WI's move kind is Vessel_Discharge</li>
   * <li>the WI's to position is defined</li>
   * <li>the to position is not fail-to-deck, EQPC, a protected yard position or a transfer zone</li>
   * </ul>
   */
  protected boolean isVesselDischargeWiToNonAutoPos(WorkInstruction inWi) {

    // A null to-position or an auto-handled target returns false, so such a discharge move is
    // still counted by the blocking checks.
    if (!WiMoveKindEnum.VeslDisch.equals(inWi.getWiMoveKind())) {
      // Not a vessel-discharge move kind
      return false;
    }

    LocPosition toPos = inWi.getWiToPosition();
    if (toPos == null) {
      // no TO position defined
      return false;
    }

    if (toPos.isFailToDeck() || toPos.isEQPC()) {
      return false;
    }

    if (toPos.isProtectedYardPosition() || toPos.isTransferZone()) {
      return false;
    }

    return true;
  }

  protected void updateReefersOnActivation(WorkQueue inQueue) throws BizViolation {

    // Validation runs before any unit is updated, so a bad position aborts the whole flip with no
    // partial change.
    Set<UnitFacilityVisit> reeferUfvsToUpdateInQueue = findReefersNeedingFlipInQueue(inQueue.getWqGkey(), true);

    validateReeferUfvPositions(reeferUfvsToUpdateInQueue);

    Set<UnitFacilityVisit> ufvsAboveReefers = new HashSet<UnitFacilityVisit>();

    for (UnitFacilityVisit ufv : reeferUfvsToUpdateInQueue) {
      // Collects every unit stowed above each selected reefer in its yard stack. The tier is
      // narrowed from Long to Integer for the lookup.
      ufvsAboveReefers.addAll(InventoryUtil.findUfvsListForYardStackAboveTier(ufv.getUfvLastKnownPosition().getPosBin().getAbnGkey(), Integer.valueOf(ufv.getUfvLastKnownPosition().getPosTier().intValue())));
    }

    // A Set, because the same unit can sit above several selected reefers and also be selected
    // itself.
    Set<Unit> reefersToUpdate = new HashSet<Unit>();

    // add any reefer stowed above a reefer needing power flip, if it wants power
    for (UnitFacilityVisit ufv : ufvsAboveReefers) {
      // Units above are added only if they require and want power. The queue's own reefers are
      // added below regardless.
      if (ufv.getUfvUnit().getUnitRequiresPower() && ufv.getUfvUnit().getUnitWantPowered()) {
        reefersToUpdate.add(ufv.getUfvUnit());
      }
    }

    // add the actual reefers needing flip
    for (UnitFacilityVisit ufv : reeferUfvsToUpdateInQueue) {
      reefersToUpdate.add(ufv.getUfvUnit());
    }

    for (Unit unit : reefersToUpdate) {
      unit.updateOnPowerStatus(true, false, false);
    }
  }

  protected void updateReefersOnDeactivation(WorkQueue inQueue) throws BizViolation {
    Set<UnitFacilityVisit> reeferUfvsToUpdateInQueue = findReefersNeedingFlipInQueue(inQueue.getWqGkey(), false);

    validateReeferUfvPositions(reeferUfvsToUpdateInQueue);

    // Summary of reefer moves to flip power: a map of stack gkey -> lowest tier of a reefer in this queue
    Map<Long, Long> stackToLowestTierInQueue = new HashMap<Long, Long>();
    for (UnitFacilityVisit ufv : reeferUfvsToUpdateInQueue) {
      Long newTier = ufv.getUfvLastKnownPosition().getPosTier();
      Long newStackGkey = ufv.getUfvLastKnownPosition().getPosBin().getAbnGkey();
      Long storedTier = stackToLowestTierInQueue.get(newStackGkey);
      // Unboxing here relies on validateReeferUfvPositions having rejected null tiers.
      if (storedTier == null || newTier < storedTier) {
        stackToLowestTierInQueue.put(newStackGkey, newTier);
      }
    }
    List<Unit> reefersToUpdate = new ArrayList<Unit>();
    /*
    examine each stack with reefers on it, stopping at a reefer that belongs to another active queue.
     */
    for (Map.Entry<Long, Long> stackToTier : stackToLowestTierInQueue.entrySet()) {
      // list of reefers in the stack, in ascending tier order
      List<UnitFacilityVisit> stackStows = new ArrayList<UnitFacilityVisit>();
      // Ascending tier order matters. The break below then excludes the blocking unit and
      // everything above it.
      for (UnitFacilityVisit ufv : InventoryUtil.findUfvsListForYardStackAscendingTierOrder(stackToTier.getKey())) {
        if (ufv.getUfvUnit().getUnitRequiresPower()) {
          stackStows.add(ufv);
        }
      }
      Long lowTierInQueue = stackToTier.getValue();
      for (UnitFacilityVisit stowedUfv : stackStows) {
        List<WorkInstruction> wis = stowedUfv.getCurrentWiList(false);
        if (!wis.isEmpty()) {
          // the unit has a current WI - does it belong to this queue or to another active one?
          WorkQueue overstowQueue = wis.get(0).getWiWorkQueue();
          // Stops the whole stack, even below the queue's lowest tier. Example: reefers at tiers
          // 1–4, lowest queue tier 2, tier 3 in another active queue; only tier 2 is updated.
          if (!inQueue.getWqGkey().equals(overstowQueue.getWqGkey()) && overstowQueue.getActive()) {
            break;
          }
        }

        // Reefers below the queue's lowest tier are walked past but never updated.
        if (lowTierInQueue <= stowedUfv.getUfvLastKnownPosition().getPosTier()) {
          // this unit's tier is at or above the queue's lowest tier in the stack
          reefersToUpdate.add(stowedUfv.getUfvUnit());
        }
      }
    }
    for (Unit unit : reefersToUpdate) {
      unit.updateOnPowerStatus(false, true, false);
    }
  }

  protected Set<UnitFacilityVisit> findReefersNeedingFlipInQueue(Long inQueueGkey, boolean inWantActive) {
    List<WorkInstruction> incompleteWis = queryIncompleteWIsInQueueOrderedBySeq(inQueueGkey);

    Set<UnitFacilityVisit> reeferUfvsToUpdateInQueue = new HashSet<UnitFacilityVisit>();
    for (WorkInstruction incompleteWi : incompleteWis) {
      UnitFacilityVisit ufv = incompleteWi.getWiUfv();
      // WIs sharing a unit facility visit collapse to one entry in the Set.
      if (ufv.getUfvUnit().getUnitRequiresPower() && ufv.getUfvUnit().getUnitIsPowered().equals(inWantActive)) {
        reeferUfvsToUpdateInQueue.add(ufv);
      }
    }
    return reeferUfvsToUpdateInQueue;
  }

  /**
   * Rejects a missing position or tier first, then a missing bin or a bin whose level is not 4.
   */
  protected void validateReeferUfvPositions(Collection<UnitFacilityVisit> inReeferUfvs) throws BizViolation {
    for (UnitFacilityVisit ufv : inReeferUfvs) {
      LocPosition lastPos = ufv.getUfvLastKnownPosition();
      if (lastPos == null || lastPos.getPosTier() == null) {
        throw BizViolation.create(InventoryPropertyKeys.WQ_TOGGLE_INCOMPLETE_POSITION, null, ufv);
      }
      if (lastPos.getPosBin() == null || (lastPos.getPosBin().getBinLevel() != 4L)) {
        throw BizViolation.create(InventoryPropertyKeys.WQ_TOGGLE_POS_NOT_STACK, null, ufv);
      }
    }
  }

  /**
   * Query the database retrieving all incomplete work instructions in the specified queue
   *
   * @param inQueueGkey gkey of the work queue
   * @return the incomplete work instructions, ordered by sequence
   */
  @SuppressWarnings("unchecked")
  protected List<WorkInstruction> queryIncompleteWIsInQueueOrderedBySeq(Long inQueueGkey) {

    // COMPLETE WIs are excluded. Ascending WI_SEQUENCE order is what isActivationBlockedByAutoItv
    // depends on.
    DomainQuery dqWI = QueryUtils.createDomainQuery("WorkInstruction")
        .addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, inQueueGkey))
        .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
        .addDqOrdering(Ordering.asc(MovesField.WI_SEQUENCE));

    List<WorkInstruction> wis = (List<WorkInstruction>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqWI);
    return wis;
  }

}
