/*
 * Builds and clears test data for the inventory suites in the calling thread's complex, facility
 * and yard. It covers containers, units and their facility visits, carrier services, auto-update
 * rules, work queues, points of work and work instructions, and it changes the CHE weight limits
 * setting. The central makeUfv takes a unit from creation through receipt into the yard to
 * loading, according to the requested transit state, and the shorter overloads all funnel into it.
 * Created entities are saved through HibernateApi as they are made. The purge methods delete by
 * equipment id or by entity name.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.util.Date;
import java.util.List;

/**
 * Test data of the inventory suites, made in the thread's unit of work and scope: units and their visits, work queues,
 * work instructions and the settings the suites change.
 */
public class InventoryTestUtils {

  /**
   * Equipment type given to a test container when the caller passes no type.
   */
  private static final String DEFAULT_EQ_TYPE = "2200";

  /**
   * Only static helpers, so no instances are made.
   */
  private InventoryTestUtils() {
  }

  // units

  public static Container findOrCreateTestContainer(String inCtrId, String inEqTypeId) throws BizViolation {
    // A null type falls back to DEFAULT_EQ_TYPE, and every container made here carries the TESTING
    // data source.
    return Container.findOrCreateContainer(inCtrId, inEqTypeId != null ? inEqTypeId : DEFAULT_EQ_TYPE, DataSourceEnum.TESTING);
  }

  /**
   * Passes null for both carrier visits, the slot and the type, so the unit rides generic carrier
   * visits and the container gets DEFAULT_EQ_TYPE.
   */
  public static UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState) throws BizViolation {
    return makeUfv(inCtrId, inState, null, null, null, null);
  }

  public static UnitFacilityVisit makeUfv(String inCtrId, String inEqTypeId, UfvTransitStateEnum inState) throws BizViolation {
    return makeUfv(inCtrId, inState, null, inEqTypeId, null, null);
  }

  public static UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, CarrierVisit inIbCv, CarrierVisit inObCv,
                                          String inSlot) throws BizViolation {
    // Passing a null type makes findOrCreateTestContainer use DEFAULT_EQ_TYPE.
    return makeUfv(inCtrId, null, inState, inIbCv, inObCv, inSlot);
  }

  public static UnitFacilityVisit makeUfv(String inCtrId, String inEqTypeId, UfvTransitStateEnum inState, CarrierVisit inIbCv,
                                          CarrierVisit inObCv, String inSlot) throws BizViolation {
    // No category is given, so the unit is made with a null category.
    return makeUfv(findOrCreateTestContainer(inCtrId, inEqTypeId), inState, null, inIbCv, inObCv, inSlot);
  }

  public static UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, UnitCategoryEnum inCategory, String inEqTypeId,
                                          CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
    // No slot is given, so neither the inbound nor the yard position gets one.
    return makeUfv(findOrCreateTestContainer(inCtrId, inEqTypeId), inState, inCategory, inIbCv, inObCv, null);
  }

  public static UnitFacilityVisit makeUfv(Equipment inEq, UfvTransitStateEnum inState) throws BizViolation {
    return makeUfv(inEq, inState, null, null, null, null);
  }

  /**
   * A new unit of the equipment in the thread's complex with a visit to the thread's facility, arriving on the inbound
   * carrier (generic when null) at the slot and brought to the transit state: received into the thread's yard (at the slot)
   * from S40_YARD on, on the outbound carrier once loaded.
   */
  public static UnitFacilityVisit makeUfv(Equipment inEq, UfvTransitStateEnum inState, UnitCategoryEnum inCategory, CarrierVisit inIbCv,
                                          CarrierVisit inObCv, String inSlot) throws BizViolation {
    Complex cpx = ContextHelper.getThreadComplex();
    // A missing inbound or outbound carrier is replaced by the complex's generic carrier visit, so
    // the unit always has both.
    CarrierVisit ibCv = inIbCv != null ? inIbCv : CarrierVisit.getGenericCarrierVisit(cpx);
    CarrierVisit obCv = inObCv != null ? inObCv : CarrierVisit.getGenericCarrierVisit(cpx);
    // The equipment's own operator is passed as the unit's operator.
    Unit unit = Unit.createContainerizedUnit(null, cpx, ibCv, obCv, inEq, inEq.getEquipmentOperator(), null, null, null, inCategory);
    // States whose key compares at or after S40_YARD's key are treated as already received. For
    // example, a key of S60_LOADED also triggers the receive step below.
    boolean inYard = inState.getKey().compareTo(UfvTransitStateEnum.S40_YARD.getKey()) >= 0;
    // For a yard state the slot is kept off the inbound carrier position and used for the yard
    // position instead, so the slot appears on only one of them.
    UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit, ContextHelper.getThreadFacility(),
        LocPosition.createLocPosition(ibCv, inYard ? null : inSlot, null), obCv);
    if (inYard) {
      // Receiving comes before advancing the state, so the visit already stands in the yard when
      // it reaches S40_YARD or beyond.
      ufv.receiveIntoFacility(LocPosition.createLocPosition(ContextHelper.getThreadYard(), inSlot, null, null));
    }
    if (inState.getKey().compareTo(UfvTransitStateEnum.S60_LOADED.getKey()) >= 0) {
      // Loaded states (key at or after S60_LOADED) have their last known position moved onto the
      // outbound carrier, with no slot.
      ufv.updateLastKnownPosition(LocPosition.createLocPosition(obCv, null, null), new Date());
    }
    // The state is set last, after the positions that match it are in place.
    ufv.advanceTransitState(inState, new Date());
    HibernateApi.getInstance().save(ufv);
    return ufv;
  }

  public static UnitFacilityVisit createInYardUfv(Equipment inEq, String inSlot) throws BizViolation {
    // A yard visit on generic carriers with no category, placed at the slot in the thread's yard.
    return makeUfv(inEq, UfvTransitStateEnum.S40_YARD, null, null, null, inSlot);
  }

  /** The visit of the container's unit arriving on the vessel visit at the slot, made from the stowplan when there is none. */
  public static UnitFacilityVisit findOrCreateUfvIncomingByVessel(Container inCtr, CarrierVisit inCv, String inSlot,
                                                                  String inDoorDirection) throws BizViolation {
    // The unit manager is looked up by bean name on every call; the visit is at the thread's
    // facility with the container's operator as line.
    UnitFacilityVisit ufv = ((UnitManager) Roastery.getBean("unitManager")).findOrCreateStowplanUnit(inCtr, inCv, inCtr.getEquipmentOperator(),
        ContextHelper.getThreadFacility(), inSlot);
    if (inDoorDirection != null) {
      // The direction string is turned into a DoorDirectionEnum; a null direction leaves the
      // visit's field as it was.
      ufv.setFieldValue(InventoryField.UFV_DOOR_DIRECTION, DoorDirectionEnum.getEnum(inDoorDirection));
    }
    return ufv;
  }

  /** Purges the units whose primary equipment has the id. */
  public static void purgeUnitsByEqId(String inEqId) {
    Equipment eq = Equipment.findEquipment(inEqId);
    // An unknown id has no units to purge, so the method returns quietly.
    if (eq == null) {
      return;
    }
    // Selects units whose ueEquipment field equals the equipment, then purges each one through the
    // unit manager rather than deleting rows directly.
    List units = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueEquipment"), eq)));
    for (Object unit : units) {
      ((UnitManager) Roastery.getBean("unitManager")).purgeUnit((Unit) unit);
    }
  }

  public static void purgeEquipment(String inEqId) {
    Equipment eq = Equipment.findEquipment(inEqId);
    if (eq != null) {
      // Only the equipment row is deleted; callers purge its units first with purgeUnitsByEqId.
      HibernateApi.getInstance().delete(eq);
    }
  }

  public static CarrierService findOrCreateVesselService(String inId, String inName, String[] inPointIds) {
    // The itinerary is found or made under the same id as the service, from the given point ids.
    return CarrierService.findOrCreateCarrierService(inId, inName, LocTypeEnum.VESSEL, CarrierItinerary.findOrCreateCarrierItinerary(inId, inPointIds));
  }

  /** Sets the overdimensions (cm) of the unit; a violation goes to the messages. */
  public static void updateOog(Unit inUnit, long inBackCm, long inFrontCm, long inLeftCm, long inRightCm, long inTopCm,
                               MessageCollector inMessageCollector) {
    try {
      // Sizes are in centimetres. A BizViolation is not thrown on; it is recorded in the collector
      // for the test to inspect.
      inUnit.updateOog(inBackCm, inFrontCm, inLeftCm, inRightCm, inTopCm);
    } catch (BizViolation e) {
      inMessageCollector.registerExceptions(e);
    }
  }

  /** A rule that, on the event, sets the unit field to the value when the filter field has the filter value. */
  public static AutoUpdateRule createAutoUpdateRuleForUnitField(EventEnum inEvent, String inRuleName, MetafieldId inFilterField,
                                                                boolean inFilterValue, MetafieldId inUpdateField, boolean inUpdateValue) {
    EventType eventType = EventType.resolveIEventType(inEvent);
    // The filter is a single EQ predicate comparing the field with the boxed boolean.
    SavedPredicate filter = new SavedPredicate(SavedPredicate.createPredicateValueHolder(inFilterField, PredicateVerbEnum.EQ,
        Boolean.valueOf(inFilterValue), null, 0, false, null, null, null));
    // The predicate is saved before the rule is built, so the rule refers to a persisted filter.
    HibernateApi.getInstance().save(filter);
    AutoUpdateRule rule = ServiceTestUtils.findOrCreateAutoUpdateRule(inRuleName, eventType, filter, inRuleName, null);
    // The update value is stored as the text "true" or "false" against the field's id.
    ServiceTestUtils.createOrUpdateAutoUpdateField(rule, inUpdateField.getFieldId(), String.valueOf(inUpdateValue));
    return rule;
  }

  // settings

  /** The stand-in host runs no equipment control, so its parameters steer nothing here. */
  public static void createOrUpdateEcParameter(String inParamId, String inParamValue) {
  }

  /** The stand-in host ships no system code extensions to load. */
  public static void loadSystemProvidedCodeExtensions() {
  }

  public static String getTestSettingsForCheWeightLimits() {
    return "AGV/LIFT/SINGLE/NOM20=34000,AGV/LIFT/SINGLE/NOM40=34000,ASH/LIFT/SINGLE/NOM40=40000";
  }

  /** Sets the CHE weight limits setting at the thread user's scope (none clears it); answers the one before. */
  public static String setTestCheWeightLimitsSettingForTest(String inLimits) {
    UserContext uc = ContextHelper.getThreadUserContext();
    // The current value is read before the write, so a test can hand it back later to restore the
    // setting.
    String old = InventoryConfig.CHE_WEIGHT_LIMITS.getSetting(uc);
    // The setting is written at the depth of the thread user's scope coordinate, using that
    // level's coordinate, so it applies at the user's deepest scope level.
    int level = uc.getScopeCoordinate().getDepth();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(uc, InventoryConfig.CHE_WEIGHT_LIMITS, inLimits, level,
        uc.getScopeCoordinate().getScopeLevelCoord(level));
    return old;
  }

  // moves

  public static WorkQueue findOrCreateWorkQueue(String inName, WqTypeEnum inType) {
    // Looked up by the thread's yard key and name. The type is set on every call, so an existing
    // queue has its type overwritten.
    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inName);
    wq.setFieldValue(MovesField.WQ_TYPE, inType);
    HibernateApi.getInstance().saveOrUpdate(wq);
    return wq;
  }

  /** The point of work of the name in the thread's yard, made with the CHE id when there is none. */
  public static PointOfWork findOrCreatePointOfWork(String inName, Long inCheId) {
    PointOfWork pow = PointOfWork.findPointOfWorkByName(inName, ContextHelper.getThreadYard());
    // The CHE id is only set on a newly made point of work; an existing one keeps its own CHE id.
    if (pow == null) {
      pow = new PointOfWork();
      pow.setPointofworkName(inName);
      pow.setPointofworkYard(ContextHelper.getThreadYard());
      pow.setPointofworkCheId(inCheId);
      HibernateApi.getInstance().save(pow);
    }
    return pow;
  }

  public static WorkShift findOrCreateWorkShift(String inName, PointOfWork inPow, Date inStartTime, long inDuration) {
    // Delegates to the shared test case's helper for the same point of work, start and duration.
    return AbstractCarrierVisibilityBaseTestCase.findOrCreateWorkShift(inName, inPow, inStartTime, inDuration);
  }

  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                      WiMoveStageEnum inMoveStage) {
    // No position and no move number, so the move is placed after the end of the chain.
    return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, null, null);
  }

  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                      WiMoveStageEnum inMoveStage, LocPosition inPosition) {
    return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, inPosition, null);
  }

  /** A work instruction of the yard visit to the position, after the last move of its chain unless the move number is given. */
  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                      WiMoveStageEnum inMoveStage, LocPosition inPosition, Double inMoveNumber) {
    Double moveNumber = inMoveNumber;
    if (moveNumber == null) {
      List<WorkInstruction> chain = inUyv.getSortedMoveChain();
      // With an empty chain the first move gets 1.0; otherwise the number comes from the last
      // sorted instruction's calculateNewWiMoveNumberNext, which puts the new move after every
      // existing one.
      moveNumber = chain.isEmpty() ? 1.0 : chain.get(chain.size() - 1).calculateNewWiMoveNumberNext();
    }
    WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(inUyv, moveNumber, inWq, inPosition);
    // Kind and stage are set after creation because createWorkInstructionToPosition takes neither
    // of them.
    wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
    HibernateApi.getInstance().save(wi);
    return wi;
  }

  /** The two plans become a twin move. */
  public static void twinUpPlans(WorkInstruction inWi1, WorkInstruction inWi2) {
    // The pair is marked by direction: the first points NEXT and the second points PREV. Swapping
    // the arguments reverses the pairing.
    inWi1.setWiTwinWith(TwinWithEnum.NEXT);
    inWi2.setWiTwinWith(TwinWithEnum.PREV);
    HibernateApi.getInstance().saveOrUpdate(inWi1);
    HibernateApi.getInstance().saveOrUpdate(inWi2);
  }

  /** Two twin moves in tandem. */
  public static void quadUpPlans(WorkInstruction inWi1, WorkInstruction inWi2, WorkInstruction inWi3, WorkInstruction inWi4) {
    twinUpPlans(inWi1, inWi2);
    twinUpPlans(inWi3, inWi4);
    // The two twins are joined through their inner members: the second plan is tandem with the
    // next and the third is tandem with the previous. These two flags are set after the twins are
    // formed and are not saved here.
    inWi2.updateWiIsTandemWithNext(true);
    inWi3.updateWiIsTandemWithPrevious(true);
  }

  public static void purgeAllWorkInstructions() {
    purgeAll("WorkInstruction");
  }

  public static void purgeAllAllocationFilters() {
    purgeAll("AllocationFilter");
  }

  public static void purgeAllDeckingHistoryRecords() {
    purgeAll("DeckingHistory");
  }

  private static void purgeAll(String inEntityName) {
    // Loads every entity of the name and deletes them one at a time, so large tables mean one
    // delete per row.
    for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName))) {
      HibernateApi.getInstance().delete(entity);
    }
  }
}
