/*
 * Bundles what one carrier visibility propagation run needs: the IPropagateVisibility to use, the
 * carrier visit or bus event it concerns, and the audit trigger to record for it. The constructors
 * are private, so contexts are built only through the static factories. Each factory either fixes
 * the trigger to an enum constant or asks InventoryCarrierVisibilityUtils to derive one from a
 * vessel insert order or a WI move kind. Fields a factory does not fill stay null, so readers of a
 * context must know which factory built it before relying on a getter.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;

public class CarrierVisibilityContext {

  /**
   * Passed through unchanged from every factory's first argument.
   */
  private final IPropagateVisibility _propagateVisibility;
  /**
   * Null for the contexts built from a bus event, that is the event-based WI delete and the CV
   * delete.
   */
  private final CarrierVisit _primaryCV;
  /**
   * Set only by createContextForVslAddOrShift, where it holds the target visit passed there; every
   * other factory leaves it null.
   */
  private final CarrierVisit _referenceCv;
  private final CarrierInventoryAuditTriggerEnum _trigger;
  /**
   * Set only through the bus-event constructor, so it is null whenever the primary visit is set
   * and the other way round.
   */
  private final IBusEvent _busEvent;

  private CarrierVisibilityContext(IPropagateVisibility inPropagateVisibility, CarrierVisit inPrimaryCv, CarrierVisit inReferenceCv,
                                   CarrierInventoryAuditTriggerEnum inTrigger) {
    _propagateVisibility = inPropagateVisibility;
    _primaryCV = inPrimaryCv;
    _referenceCv = inReferenceCv;
    _trigger = inTrigger;
    _busEvent = null;
  }

  /**
   * Unlike the other constructors, this one computes its trigger at construction from the data
   * source instead of taking it as an argument.
   */
  private CarrierVisibilityContext(IPropagateVisibility inPropagateVisibility, CarrierVisit inPrimaryCv){
    _propagateVisibility = inPropagateVisibility;
    _primaryCV = inPrimaryCv;
    _referenceCv = null;
    _trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnDataSource();
    _busEvent = null;

  }

  private CarrierVisibilityContext(IPropagateVisibility inPropagateVisibility, CarrierVisit inPrimaryCv,
                                   CarrierInventoryAuditTriggerEnum inTrigger) {
    _propagateVisibility = inPropagateVisibility;
    _primaryCV = inPrimaryCv;
    _trigger = inTrigger;
    _referenceCv = null;
    _busEvent = null;
  }

  /**
   * Both carrier visit fields stay null; the event is the only subject of such a context.
   */
  private CarrierVisibilityContext(IPropagateVisibility inPropagateVisibility, IBusEvent inBusEvent, CarrierInventoryAuditTriggerEnum inTrigger){
    _propagateVisibility = inPropagateVisibility;
    _busEvent = inBusEvent;
    _trigger = inTrigger;
    _primaryCV = null;
    _referenceCv = null;
  }

  /**
   * The trigger is chosen from the insert order string, so the same pair of visits can be audited
   * under different triggers depending on that string.
   */
  public static CarrierVisibilityContext createContextForVslAddOrShift(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv, CarrierVisit inTargetCv, String inCvInsertOrder) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnVesselOperation(inCvInsertOrder);
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, inTargetCv, trigger);
  }

  /**
   * Yields the same trigger source as the two-argument constructor, but routes through the
   * trigger-taking constructor with the trigger fetched here.
   */
  public static CarrierVisibilityContext createContextBasedOnDataSource(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnDataSource();
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, trigger);
  }

  /**
   * This factory and the four after it take no decision: each one fixes the trigger to a single
   * enum constant for its operation.
   */
  public static CarrierVisibilityContext createContextForOnBoardUfvDeletion(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, CarrierInventoryAuditTriggerEnum.CARRIER_VISIT_DELETE);
  }

  public static CarrierVisibilityContext createContextForWiShobUpdate(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_UPDATE);
  }

  public static CarrierVisibilityContext createContextForWiLoadUpdate(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, CarrierInventoryAuditTriggerEnum.LOAD_PLAN_UPDATE);
  }

  public static CarrierVisibilityContext createContextForVesselLoadUI(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, CarrierInventoryAuditTriggerEnum.VESSEL_LOAD_THROUGH_UI);
  }

  public static CarrierVisibilityContext createContextForVesselDischargeUI(IPropagateVisibility inPropagateVisibility, CarrierVisit inNewCv) {
    return new CarrierVisibilityContext(inPropagateVisibility, inNewCv, CarrierInventoryAuditTriggerEnum.VESSEL_DISCHARGE_THROUGH_UI);
  }
  /**
   * The event-based overload; it maps the move kind exactly as the visit-based overload below
   * does, and differs only in storing the event instead of a visit.
   */
  public static CarrierVisibilityContext createContextForWiDelete(IPropagateVisibility inPropagateVisibility, IBusEvent inBusEvent, WiMoveKindEnum inInMoveKind) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnWiDelete(inInMoveKind);
    return new CarrierVisibilityContext(inPropagateVisibility, inBusEvent, trigger);
  }

  public static CarrierVisibilityContext createContextForWiDelete(IPropagateVisibility inPropagateVisibility, CarrierVisit inCv, WiMoveKindEnum inWiMoveKindEnum) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnWiDelete(inWiMoveKindEnum);
    return new CarrierVisibilityContext(inPropagateVisibility, inCv, trigger);
  }

  /**
   * The create, update and delete factories each map the move kind through their own utility
   * method, so one move kind can yield a different trigger per operation.
   */
  public static CarrierVisibilityContext createContextForWiCreate(IPropagateVisibility inPropagateVisibility, CarrierVisit inCv, WiMoveKindEnum inWiMoveKindEnum) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnWiCreate(inWiMoveKindEnum);
    return new CarrierVisibilityContext(inPropagateVisibility, inCv, trigger);
  }

  public static CarrierVisibilityContext createContextForWiUpdate(IPropagateVisibility inPropagateVisibility, CarrierVisit inCv, WiMoveKindEnum inWiMoveKindEnum) {
    CarrierInventoryAuditTriggerEnum trigger = InventoryCarrierVisibilityUtils.getTriggerBasedOnWiUpdate(inWiMoveKindEnum);
    return new CarrierVisibilityContext(inPropagateVisibility, inCv, trigger);
  }

  /**
   * The trigger is stored as given, with no derivation.
   */
  public static CarrierVisibilityContext createContextForCvDelete(IPropagateVisibility inPropagateVisibilityCvDelete, IBusEvent inBusEvent, CarrierInventoryAuditTriggerEnum inTrigger) {
    return new CarrierVisibilityContext(inPropagateVisibilityCvDelete, inBusEvent, inTrigger);
  }

  public IPropagateVisibility getPropagateVisibility() {
    return _propagateVisibility;
  }

  public CarrierVisit getPrimaryCV() {
    return _primaryCV;
  }

  public CarrierVisit getReferenceCv() {
    return _referenceCv;
  }

  public CarrierInventoryAuditTriggerEnum getTrigger() {
    return _trigger;
  }

  public IBusEvent getBusEvent() {
    return _busEvent;
  }

}
