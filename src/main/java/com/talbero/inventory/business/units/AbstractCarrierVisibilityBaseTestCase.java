/*
 * Test base for carrier-visibility cases that builds and inspects inventory fixtures: units on
 * board, discharge and shift work instructions, work queues, equipment (Che) with pools, points of
 * work and work shifts, and carrier inventory audit rows. Many helpers expect an already open
 * Hibernate session and read the yard from ContextHelper. findOrCreateWorkQueue and
 * createWorkShifts open and close their own sessions through startHibernateAtYard1111 and
 * endHibernate, and the UserContext planDischarge overload runs in its own PersistenceTemplate
 * transaction. Fixtures are reused when a query finds them by name and yard, and are created with
 * XPS-generated primary keys otherwise. setUp and tearDown install and remove the event bus test
 * component and clear the visibility thread-local value around each test.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.esb.test.MuleTestComponent;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.context.SecurityContextHolder;

/**
 * Abstract base: subclasses hold the test methods, and this class supplies fixture helpers and
 * lifecycle hooks on top of AbstractInventoryTestCase.
 */
public abstract class  AbstractCarrierVisibilityBaseTestCase extends AbstractInventoryTestCase {

  public AbstractCarrierVisibilityBaseTestCase(String inS) {
    super(inS);
  }

  @Deprecated
  public Long createUnitOnboard(PersistenceTemplate<Long> inPt, final String inCtrNbr, final Long inVvGkey,
                                final String inIsoCode, final String inSlot) {

    // Runs inside the caller's template and reads the outcome back through getResult. The lambda
    // yields null when no incoming UFV is found or created, so callers must handle a null key.
    inPt.invokeCallable(() -> {
      Container ctr = createContainer(inCtrNbr, inIsoCode);
      CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
      UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, inSlot, null);
      return (ufv == null) ? null :  ufv.getUfvGkey();
    });
    return inPt.getResult();
  }

  /**
   * Saves a planned vessel-discharge work instruction for the unit's visit to the given yard,
   * using the caller's open session. It saves directly and does not flush. The move number is
   * fixed at 1.0, so repeated calls for one unit produce equal move numbers.
   */
  public WorkInstruction planDischarge(Yard inYard, Serializable inUfvGkey, Long inVvGkey) throws BizViolation {

    assertNotNull(inYard);
    CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
    // Empty strings are passed for the slot parts, so no specific yard slot is requested, and the
    // length is fixed at 20 feet.
    LocPosition yardPos = LocPosition.createYardPosition(inYard, "", "", EquipBasicLengthEnum.BASIC20, false);
    UnitYardVisit uyvForYard = ufv.getUyvForYard(inYard);
    Double  moveNumber = 1.0;

    WorkInstruction wi =  new WorkInstruction();
    wi.setFieldValue(MovesField.WI_POSITION, yardPos);

    wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
    wi.setFieldValue(MovesField.WI_FACILITY, inYard.getYrdFacility());
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
    wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
    wi.setFieldValue(MovesField.WI_UYV, uyvForYard);
    wi.setFieldValue(MovesField.WI_MOVE_NUMBER, moveNumber);
    // The pkey comes from a test-unique id, so several plans can coexist in one database.
    wi.setFieldValue(MovesField.WI_PKEY, Long.valueOf(ArgoTestUtil.getUniqueId("123", 7)));
    _hibernateApi.save(wi);
    return wi;
  }


  /**
   * Deletes the entity, then requires the thread message collector to report success, so a delete
   * that registers errors fails the test.
   */
  public void deletePlan(WorkInstruction inWi) {

    _hibernateApi.delete(inWi);
    assertTrueResponseSuccess(ContextHelper.getThreadMessageCollector());
  }

  /**
   * Convenience overload with no yard slot and a 20-foot length.
   */
  public Long planDischarge(UserContext inUc, final Serializable inUfvGkey, final Long inVvGkey) {

    return planDischarge(inUc, inUfvGkey, inVvGkey, "", EquipBasicLengthEnum.BASIC20);
  }

  /**
   * Builds the same fields as the Yard variant, but inside a new PersistenceTemplate transaction
   * for the given user context. It returns only the gkey, so callers re-hydrate the work
   * instruction in their own session.
   */
  public Long planDischarge(UserContext inUc, final Serializable inUfvGkey, final Long inVvGkey,
                             final String inYrdSlot, final EquipBasicLengthEnum inCtrLength) {
    // A one-element array lets the anonymous callback hand the generated gkey back, because
    // captured locals must be effectively final.
    final Long[] wiGkey = new Long[1];


    PersistenceTemplate pt = new PersistenceTemplate(inUc);
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          // The yard is read from the thread context inside the transaction, not passed in.
          Yard yrd = ContextHelper.getThreadYard();
          TestCase.assertNotNull(yrd);
          CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
          UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
          LocPosition yardPos = LocPosition.createYardPosition(yrd, inYrdSlot, "", inCtrLength, false);
          UnitYardVisit uyvForYard = ufv.getUyvForYard(yrd);
          Double  moveNumber = 1.0;

          WorkInstruction wi =  new WorkInstruction();
          wi.setFieldValue(MovesField.WI_POSITION, yardPos);

          wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
          wi.setFieldValue(MovesField.WI_FACILITY, yrd.getYrdFacility());
          wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
          wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
          wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
          wi.setFieldValue(MovesField.WI_UYV, uyvForYard);
          wi.setFieldValue(MovesField.WI_MOVE_NUMBER, moveNumber);
          wi.setFieldValue(MovesField.WI_PKEY, Long.valueOf(ArgoTestUtil.getUniqueId("123", 7)));
          _hibernateApi.save(wi);
          wiGkey[0] = wi.getWiGkey();
        } catch(BizViolation inBizViolation) {
          MessageCollector threadMc = ContextHelper.getThreadMessageCollector();
          if(threadMc != null) {
            threadMc.registerExceptions(inBizViolation);
          }
        }
      }
    });

    // Fails the test if the transaction's collector holds any error; otherwise the saved gkey is
    // returned.
    assertTrueResponseSuccess(mc);
    return wiGkey[0];
  }

  /**
   * Like the Yard-based discharge plan, but targets an onboard vessel slot and uses the
   * ShiftOnBoard kind. The unit yard visit is still the one for the given yard.
   */
  public WorkInstruction planShiftOnboard(Yard inYard, Serializable inUfvGkey, Long inVvGkey, String inSlot) {

    assertNotNull(inYard);
    CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
    LocPosition onboardPos = LocPosition.createVesselPosition(cv, inSlot, null, false);
    UnitYardVisit uyvForYard = ufv.getUyvForYard(inYard);
    Double  moveNumber = 1.0;

    WorkInstruction wi =  new WorkInstruction();
    wi.setFieldValue(MovesField.WI_POSITION, onboardPos);
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
    wi.setFieldValue(MovesField.WI_FACILITY, inYard.getYrdFacility());
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
    wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.ShiftOnBoard);
    wi.setFieldValue(MovesField.WI_UYV, uyvForYard);
    wi.setFieldValue(MovesField.WI_MOVE_NUMBER, moveNumber);
    wi.setFieldValue(MovesField.WI_PKEY, Long.valueOf(ArgoTestUtil.getUniqueId("123", 7)));
    _hibernateApi.save(wi);
    return wi;
  }

  /**
   * Looks the entity up by class and key and fails if it still exists. On success the formatted
   * entity in the message is null.
   */
  public void assertEntityDeletion(Class inClass, Serializable inEntityGkey) {

    Entity entity = (Entity) _hibernateApi.get(inClass, inEntityGkey);
    assertNull(String.format("Entity %s with primary key %s not deleted as expected.", entity, inEntityGkey), entity);
  }

  /**
   * Requires a UFV with an arrival position, because its name is read to build the message before
   * hasPositionConflict is checked against the expected flag.
   */
  public void assertPositionConflict(UnitFacilityVisit inUfv, boolean inHasConflict) {
    if (inHasConflict) {
      assertTrue(String.format("Ufv position %s has no conflict for %s", inUfv.getUfvArrivePosition().getPosName(),
          inUfv) +
          inUfv.getUfvArrivePosition().getPosName(), inUfv.hasPositionConflict());
    } else {

      assertFalse(String.format("Ufv conflict position %s is retained for %s", inUfv.getUfvArrivePosition().getPosName(), inUfv) +
          inUfv.getUfvArrivePosition().getPosName(), inUfv.hasPositionConflict());

    }
   }

  /**
   * Matches the UFV only while its position is on the visit: same UFV gkey, position loc type
   * equal to the visit's carrier mode, and position loc gkey equal to the visit gkey. Unlike
   * hasOnBoardItem, query scoping stays enabled here.
   */
  public UnitFacilityVisit findOnBoardItem(CarrierVisit inVisit, UnitFacilityVisit inUfv) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, inUfv.getUfvGkey())).
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, inVisit.getCvCarrierMode())).
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inVisit.getCvGkey()));

    return (UnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * True when a planned work instruction exists for the unit whose position gkey equals the visit
   * gkey, which is a plan onto that carrier.
   */
  public boolean hasLoadPlan(CarrierVisit inVisit, UnitFacilityVisit inUfv) {

    DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").
          addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV, inUfv.getUfvGkey())).
          addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_GKEY, inVisit.getCvGkey())).
          addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED));

    return HibernateApi.getInstance().existsByDomainQuery(dq);
  }


  public boolean hasOnBoardItem(CarrierVisit inVisit, UnitFacilityVisit inUfv) {
    // Null arguments answer false instead of failing.
    if (inUfv == null || inVisit == null) {
       return false;
    }
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, inUfv.getUfvGkey())).
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, inVisit.getCvCarrierMode())).
          addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inVisit.getCvGkey()));

    // Turns scoping off so the match is not limited to the current query scope, unlike
    // findOnBoardItem.
    dq.setScopingEnabled(false);
    return HibernateApi.getInstance().existsByDomainQuery(dq);
  }

  /**
   * Opens its own session at yard 1111, so call it outside any open session. An existing queue
   * with the name is returned with its type and shift untouched. A new one is marked DISCH and
   * linked to the given shift, and either way it is saved before the session ends.
   */
  public WorkQueue findOrCreateWorkQueue(String inWorkQueueName, WorkShift inWorkShift) {
    startHibernateAtYard1111();
    WorkQueue existingWq=  WorkQueue.findWorkQueue(inWorkQueueName);
    WorkQueue wq = null;
    if(existingWq== null){
      wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(),inWorkQueueName);
      wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.DISCH);
      wq.updateWqFirstRelatedShift(inWorkShift);
    }else{
      wq=existingWq;
    }
    HibernateApi.getInstance().saveOrUpdate(wq);
    endHibernate();
     return wq;
  }


  public String deriveWorkQueue(CarrierVisit inCv, String inStowPos, WqTypeEnum inWqTypeEnum) {
    // Joins the visit id, type key and stow position with underscores; for example, visit V1, key
    // K and position 010203 give V1_K_010203.
    return inCv.getCvId() + "_" + inWqTypeEnum.getKey() + "_" + inStowPos;
  }

  /**
   * Looks for the first yard whose XPS import state is READY.
   * @return the active yard, or null if none is found
   */
  private Yard getActiveYard() {
    // Takes the first entry of an unordered result, so when several yards are READY the yard
    // chosen is not fixed.
    DomainQuery dq = QueryUtils.createDomainQuery("Yard").addDqPredicate(PredicateFactory.eq(ArgoField.YRD_XPS_IMPORT_STATE, "READY"));
    List<Yard> yards = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    Yard activeYard = null;
    if(yards != null && !yards.isEmpty()){
      activeYard = yards.get(0);
    }
    return activeYard;
  }





  private static Long getPoolPkey(Long inYrdGkey) {
    // Asks the XPS key generator for a ChePool pkey scoped by the pool-yard field and this yard's
    // gkey.
    return XpsPkeyGenerator.generate(9, "ChePool",
            ArgoField.POOL_PKEY, ArgoField.POOL_YARD, inYrdGkey);
  }

  /**
   * Saves a new pool without checking for an existing name; findOrCreatePool reuses one instead.
   */
  public static ChePool createPool(String inPoolName, Yard inYard) {
    ChePool pool = new ChePool();
    pool.setPoolPkey(getPoolPkey(inYard.getYrdGkey()));
    pool.setPoolName(inPoolName);
    pool.setPoolYard(inYard);
    HibernateApi.getInstance().save(pool);
    return pool;
  }

  public static ChePool findOrCreatePool(String inPoolName, Yard inYard) {
    // A null yard throws BizFailure. Otherwise the first pool with this name in the yard is
    // reused, or a new one is created.
    if (inYard == null) {
      throw BizFailure.create("Unable to determine the yard for current context");
    }
    Long yrdGkey = inYard.getYrdGkey();
    DomainQuery dq = QueryUtils.createDomainQuery("ChePool")
          .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_NAME, inPoolName))
          .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_YARD, yrdGkey));
    List chePoolList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);


    ChePool chePool;

    if (!(chePoolList == null || chePoolList.isEmpty())) {
      chePool = (ChePool) chePoolList.get(0);
    } else {
      chePool = createPool(inPoolName, inYard);
    }
    return chePool;
  }

  /**
   * The point of work takes the pool's name and the Che id it is bound to, and gets a pkey scoped
   * to the yard.
   */
  private static PointOfWork createPow(String inPoolName, Yard inYard, Long inCheId) {
    PointOfWork pointOfWork = new PointOfWork();
    pointOfWork.setPointofworkYard(inYard);
    pointOfWork.setPointofworkPkey(getPowPkey(inYard.getYrdGkey()));
    pointOfWork.setPointofworkName(inPoolName);
    pointOfWork.setPointofworkCheId(inCheId);
    HibernateApi.getInstance().save(pointOfWork);
    return pointOfWork;
  }

  private static Long getPowPkey(Long inYrdGkey) {
    return XpsPkeyGenerator.generate(10, "PointOfWork",
            ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, inYrdGkey);
  }


  /**
   * Builds inCount chains of Che, pool, point of work and work shift. For example, tag T and count
   * 2 give Ches T1 and T2, pools T_Pool1 and T_Pool2, and shifts T1 and T2, all starting now.
   * Ches, pools and shifts are looked up by name first, while points of work are always new.
   */
  public List<WorkShift> createWorkShifts(String inTag, int inCount) {
    List<WorkShift> wsList = new ArrayList<WorkShift>(inCount);
    List<Che> cheList = new ArrayList<Che>(inCount);
    List<ChePool> chePoolList = new ArrayList<ChePool>(inCount);
    List<PointOfWork> powList = new ArrayList<PointOfWork>(inCount);
    Date wsStart = new Date();
    // (long) 1e10 ms is 10,000,000,000 ms, about 115.7 days.
    long wsDuration = (long) 1e10;
    // The first session only checks that a yard is set for the thread. The building happens in a
    // second session at the same yard, which must be ended before returning.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    if(yard == null){
      throw BizFailure.create("Unable to find Active Yard");
    }
    endHibernate();
    startHibernateAtYard1111();

    // Loops count from 1 for names, so lists are indexed with i-1. The i-th point of work pairs
    // the i-th pool name with the i-th Che id.
    for (int i = 1; i <= inCount; i++) {
      Che che = createChe(inTag + i,  yard);
      ChePool pool = findOrCreatePool(inTag + "_Pool" + i,  yard);
      cheList.add(che);
      chePoolList.add(pool);
    }
    for (int i = 1; i <= inCount; i++) {
      PointOfWork pow = createPow(chePoolList.get(i-1).getPoolName(),  yard,cheList.get(i - 1).getCheId());
      powList.add(pow);
    }
    for (int i = 1; i <= inCount; i++) {
      Long workShiftGkey = null;
      WorkShift ws = findOrCreateWorkShift(inTag + i,powList.get(i-1),wsStart,(long)1e10);
      wsList.add(ws);
    }
    endHibernate();
    return wsList;
  }

  /**
   * Needs an open session with a thread yard. It reuses the first shift that matches the owner
   * point of work, name and yard, or creates one. In both cases the start time (now when null) and
   * the duration are reset and the shift is updated.
   */
  public static WorkShift findOrCreateWorkShift(String inName, PointOfWork inPow, Date inStartTime, long inDuration) {
    Yard yard = ContextHelper.getThreadYard();
    assertNotNull(yard);
    Long yrdGkey = yard.getYrdGkey();
    DomainQuery dq = QueryUtils.createDomainQuery("WorkShift").
          addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_OWNER_POW, inPow.getPointofworkGkey())).
          addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_SHIFT_NAME, inName)).
          addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_YARD, yrdGkey));
    List shiftList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

    WorkShift shift;
    if (!(shiftList == null || shiftList.isEmpty())) {
      shift = (WorkShift) shiftList.get(0);
    } else {
      shift = createWorkShift(inName, inPow, yard);
    }
    shift.setWorkshiftStartTime((inStartTime != null) ? inStartTime : new Date());
    shift.setWorkshiftDuration(inDuration);
    HibernateApi.getInstance().update(shift);
    return shift;
  }

  /**
   * Links the owner point of work and yard and gets a yard-scoped XPS pkey before saving.
   */
  private static WorkShift createWorkShift(String inName, PointOfWork inPow, Yard inYard) {
    WorkShift shift = new WorkShift();
    shift.setWorkshiftShiftName(inName);
    shift.updateWorkshiftOwnerPow(inPow);
    shift.setWorkshiftYard(inYard);
    shift.setWorkshiftPkey(getWorkShiftPkey(inYard.getYrdGkey()));
    HibernateApi.getInstance().save(shift);
    return shift;
  }

  private static Long getWorkShiftPkey(Long inYardKey) {
    return XpsPkeyGenerator.generate(25, "WorkShift",
            ArgoField.WORKSHIFT_PKEY, ArgoField.WORKSHIFT_YARD, inYardKey);
  }

  /**
   * Registers Che with the XPS db manager before find-or-create, and asks for an id to be assigned
   * when the Che is new.
   */
  private Che createChe(String inCheName, Yard inYard) {
    XpsDbManagerId.registerEntity(Che.class, 11);

    return findOrCreateChe(inCheName, inYard, true);
  }

  /**
   * @param inCheShortName
   * @param inYard
   * @param inAssignIdOnCreate if true, then generate a CheId.
   * @return the active "Che" with name @param inCheShortName in @param inYard if one exists;
   * otherwise a newly created "Che" of kind QC with that name, belonging to @param inYard.
   */
  public static Che findOrCreateChe(String inCheShortName, Yard inYard, boolean inAssignIdOnCreate) {
    Che che = findCheByShortName(inCheShortName, inYard);
    if (che == null) {
      che = new Che();
      che.setCheYard(inYard);

      // The pkey is generated against the Che-yard field for this yard.
      che.setChePkey(getChePkey(inYard.getYrdGkey()));
      if (inAssignIdOnCreate) {
        // The new id is the highest active Che id in the yard plus one; for example, a max of 7
        // gives 8, and an empty yard gives 1.
        che.setCheId((findMaxCheIdInYard(inYard)) + 1);
      }
      che.setCheKindEnum(CheKindEnum.QC);
      che.setCheStatusEnum(CheStatusEnum.MANUAL);
      che.setCheShortName(inCheShortName);
      HibernateApi.getInstance().save(che);
    }
    return che;
  }

  private static Long getChePkey(Long inYrdGkey) {
    return XpsPkeyGenerator.generate("Che", ArgoField.CHE_PKEY, ArgoField.CHE_YARD, inYrdGkey);
  }

  /**
   * Runs a MAX aggregate over the ids of active Ches in the yard and reads row 0. A null max, as
   * with no rows, becomes 0.
   */
  private static Long findMaxCheIdInYard(Yard inYard) {
    DomainQuery dq = QueryUtils.createDomainQuery("Che")
            .addDqAggregateField(AggregateFunctionType.MAX, ArgoField.CHE_ID)
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYard.getYrdGkey()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    Long max = (Long) qr.getValue(0, ArgoField.CHE_ID);
    if (!(max == null)) {
      return max;
    } else {
      return 0l;
    }
  }

    /**
     * @param inShortName
     * @param inYard
     * @return Che based on name from the given yard. Returns null if not found.
     */
  @Nullable
  public static Che findCheByShortName(String inShortName, @NotNull Yard inYard) {
        return findCheByNameAndKind(inShortName,inYard,null);//A null kind is not used as a filter.
      }

    /**
     * @param inShortName
     * @param inYard
     * @param inCheKindEnum
     * @return Che based on name and kind, in the given yard. Returns null if not found.
     */
    @Nullable
    public static Che findCheByNameAndKind(@NotNull String inShortName, @NotNull Yard inYard, @Nullable CheKindEnum inCheKindEnum) {
        // Only active Ches are searched. No match returns null, one match is loaded, and more than
        // one throws BizFailure carrying the match count; for example, two Ches named QC1 of any
        // kind when the kind is null throw with 2.
        DomainQuery dq = QueryUtils.createDomainQuery("Che").
                addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYard.getYrdGkey())).
                addDqPredicate(PredicateFactory.eq(ArgoField.CHE_SHORT_NAME, inShortName));
        if (inCheKindEnum != null) {
            dq.addDqPredicate(PredicateFactory.eq(ArgoField.CHE_KIND_ENUM, inCheKindEnum));
        }
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        Serializable[] cheGkey = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (cheGkey == null || cheGkey.length == 0) {
            return null;
        } else {
            if (cheGkey.length == 1) {
                return (Che) HibernateApi.getInstance().load(Che.class, cheGkey[0]);
            }
            else {
                throw BizFailure.create(ArgoPropertyKeys.XPE_CHE_NON_UNIQUE, null, (long) cheGkey.length);
            }
        }

    }

  /**
   * Creates or repositions a planned work instruction, then sets the carrier loc type to VESSEL,
   * overriding the position's type. This value is set after the helper's save and flush, so it is
   * written only when the session flushes again.
   */
  public WorkInstruction createWi(UnitYardVisit inUyv, WorkQueue inWq, LocPosition inPosition, WiMoveKindEnum inMoveKind) {
    WorkInstruction wi = createWorkInstruction(inUyv, inWq, inMoveKind, WiMoveStageEnum.PLANNED, inPosition);
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
    return wi;
  }

  /**
   * Load takes the unit's next work instruction and discharge its last; any other kind uses no
   * candidate and falls through to the move chain. The move number defaults to 1.0.
   */
  private static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                WiMoveStageEnum inMoveStage, LocPosition inPosition) {
    WorkInstruction wi = null;
    double moveNumber = 1.0;
    if (WiMoveKindEnum.VeslLoad == inMoveKind) {
      wi = inUyv.getNextWorkInstruction();
    } else if (WiMoveKindEnum.VeslDisch == inMoveKind) {
      wi = inUyv.getLastWorkInstruction();
    }
    if(wi != null) {//An existing WI for the same carrier is repositioned instead of creating a new one.
      // Reuse applies to a planned load whose UFV outbound visit equals the unit's actual outbound
      // visit, or to any discharge whose UFV actual inbound visit matches. The candidate's kind is
      // tested, not the requested one, and a reused work instruction is repositioned and returned
      // without creating another.
      if((WiMoveStageEnum.PLANNED == wi.getWiMoveStage() && WiMoveKindEnum.VeslLoad == wi.getWiMoveKind()
            &&  (wi.getWiUfv().getUfvObCv().equals(inUyv.getUyvUfv().getUfvActualObCv())))||
            (WiMoveKindEnum.VeslDisch == wi.getWiMoveKind() && wi.getWiUfv().getUfvActualIbCv().equals
                  (inUyv.getUyvUfv().getUfvActualIbCv()))) {
        wi.updateWiPosition(inPosition);
        wi.setFieldValue(MovesField.WI_DOOR_DIRECTION, DoorDirectionEnum.ANY.getKey());
        HibernateApi.getInstance().saveOrUpdate(wi);
        return wi;
      } else if(WiMoveKindEnum.VeslDisch == inMoveKind && WiMoveKindEnum.VeslDisch != wi.getWiMoveKind()) {//Discharge WIs are carried out before than Load
        // A discharge requested against a non-discharge candidate is numbered before it. A
        // discharge against a non-matching discharge matches neither branch and keeps 1.0.
        moveNumber = wi.calculateNewWiMoveNumberPrev();
      } else if(WiMoveKindEnum.VeslLoad == inMoveKind && WiMoveKindEnum.VeslLoad != wi.getWiMoveKind()) {//Load WIs are carried out after Discharge
        moveNumber = wi.calculateNewWiMoveNumberNext();
      }
    }else {
      // With no candidate, the new work instruction goes after the last move in the unit's sorted
      // chain; an empty chain keeps 1.0.
      List<WorkInstruction> workInstructions = inUyv.getSortedMoveChain();
      if (!workInstructions.isEmpty()) {
        WorkInstruction workInstruction = workInstructions.get(workInstructions.size() - 1);
        moveNumber = workInstruction.calculateNewWiMoveNumberNext();
      }
    }
    wi = WorkInstruction.createWorkInstructionToPosition(inUyv, Double.valueOf(moveNumber), inWq, inPosition);
    wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
    wi.setFieldValue(MovesField.WI_DOOR_DIRECTION, DoorDirectionEnum.ANY.getKey());

    // Loads take the carrier id from the position's outbound visit, and discharges from the unit's
    // inbound visit. A null position or another kind leaves both carrier fields as the factory set
    // them.
    if(inPosition != null){
      if(WiMoveKindEnum.VeslLoad == inMoveKind) {
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID,
              inPosition.resolveOutboundCarrierVisit().getCvId());
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE,
              inPosition.getPosLocType());
      } else if(WiMoveKindEnum.VeslDisch == inMoveKind){
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE,
              inPosition.getPosLocType());
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID,
              inUyv.getUyvUfv().getInboundCarrierVisit().getCvId());
      }
    }
    // Flushed at once so later queries in the same session see the new work instruction.
    HibernateApi.getInstance().save(wi);
    HibernateApi.getInstance().flush();
    return wi;
  }

  /**
   * Marks the work instruction complete in both stage fields and stamps times from one clock read:
   * fetch now, carry complete 180000 ms (3 min) later and put 300000 ms (5 min) later. It then
   * moves the UFV to the instruction's position with a move dated at put time.
   */
  public void completeWi(WorkInstruction inWi, WiMoveKindEnum inMoveKind) {
    WorkInstruction wi = WorkInstruction.hydrate(inWi.getWiGkey());
    Long fetchTime = System.currentTimeMillis();
    // A Java assert runs only with assertions enabled; without them a missing work instruction
    // fails at getWiUyv below.
    assert (null != wi);
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);
    //Set confirmed stage to make WIs complete.
    wi.setFieldValue(MovesField.WI_CONFIRMED_MOVE_STAGE, WiMoveStageEnum.COMPLETE);
    UnitFacilityVisit wiUfv = wi.getWiUyv().getUyvUfv();
    wi.setFieldValue(MovesField.MVHS_TIME_FETCH, new Date(fetchTime));
    wi.setFieldValue(MovesField.MVHS_TIME_CARRY_COMPLETE, new Date(fetchTime + 180000));
    wi.setFieldValue(MovesField.MVHS_TIME_PUT, new Date(fetchTime + 300000));
    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(inMoveKind, new Date(fetchTime + 300000));
    // Any exception from moving the UFV is swallowed, so the work instruction is still saved as
    // complete. A load then also leaves the transit state unchanged.
    try {
      wiUfv.setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, wi.getWiPosition());
      wiUfv.moveOrCorrectPosition(wi.getWiPosition(), moveInfo);
      if (WiMoveKindEnum.VeslLoad == inMoveKind) {
        // Only loads change the transit state, to S60_LOADED.
        wiUfv.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
      }
    } catch (Exception e) {

        //ignored.
    }
    // The work instruction is written and flushed before the UFV, each with its own flush.
    HibernateApi.getInstance().saveOrUpdate(wi);
    HibernateApi.getInstance().flush();
    HibernateApi.getInstance().saveOrUpdate(wiUfv);
    HibernateApi.getInstance().flush();
  }

  protected Container findOrCreateContainer(String inContainerNumber) {
    Container ctr = null;
    try {
      // Uses type code "2200". A BizViolation leaves ctr null, so the assertion below fails the
      // test.
      ctr = findOrCreateTestContainer(inContainerNumber, "2200");
    } catch (BizViolation violation) {
      //ignored
    }
    assertNotNull(ctr);
    return ctr;
  }

  protected void setVisibilitySetting(final String inVisibilitySetting) {
    // Writes the multi-facility vessel visibility setting in its own transaction under the CPX11
    // test user context, so it is committed before later steps read it.
    new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, inVisibilitySetting);
      }
    });
  }

  private static final Logger LOGGER = Logger.getLogger(AbstractCarrierVisibilityBaseTestCase.class);
  private static final String WAIT_FOR_EVENTBUS_MESSAGE_S_TIMEOUT_MESSAGE = "expected event bus message(%s) not produced within allowed timeframe";
  private MuleTestComponent _eventBusTestComponent;

  @Override
  public CarrierVisibilityManager getVisibilityManager() {
    // Fetches the manager from Roastery by bean name on every call instead of caching it.
    return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
  }

  @Override
  protected void setUp() throws Exception {
    // Base setup runs first. The event bus component is then installed, and the visibility
    // thread-local is cleared so a value left on this thread by an earlier test is not read.
    super.setUp();
    setCarrierVisibilityEventBusComponent();
    InventoryCarrierVisibilityUtils.removeThreadLocalValue();
  }

  @Override
  protected void tearDown() throws Exception {
    // After base teardown, the security context is cleared and the event bus component disabled,
    // and the thread-local is cleared again so the next test on this thread starts clean.
    super.tearDown();
    SecurityContextHolder.clearContext();
    disableCarrierVisibilityEventBusComponent();
    InventoryCarrierVisibilityUtils.removeThreadLocalValue();
  }

  public void shift(CarrierVisit inSelectedCv, ShiftOrderEnum inShiftOrderEnum, CarrierVisit inTargetCv) {

    MultiFacilityUnitPropagationJob job = new MultiFacilityUnitPropagationJob();
    // AFTER maps to SHIFT_AFTER and every other order to SHIFT_BEFORE. The job then moves the
    // selected visit relative to the target in the visit rotation, under the thread user context.
    String shiftOrder = inShiftOrderEnum.equals(ShiftOrderEnum.AFTER) ? "SHIFT_AFTER" : "SHIFT_BEFORE";
    job.addOrShiftCvInVisitRotation(ContextHelper.getThreadUserContext(), inSelectedCv.getCvGkey(),
            inTargetCv.getCvGkey(), shiftOrder);
  }

  public List<CarrierInventoryAudit> getInventoryVisibilityAudit(CarrierVisit inCv) {

    // The visit is re-hydrated in the current session before its id is read. Audit rows are
    // matched by primary visit id alone, across all facilities and triggers.
    CarrierVisit secondFcyCv =  CarrierVisit.hydrate(inCv.getCvGkey());
    final DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, secondFcyCv.getCvId()));
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  public List<CarrierInventoryAudit> getInventoryVisibilityAudit(CarrierVisit inCv, Facility inFacility) {

    // Narrows the audit rows to those whose primary visit facility id equals the given facility's
    // id.
    CarrierVisit cv =  CarrierVisit.hydrate(inCv.getCvGkey());
    final DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv.getCvId()))
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_FCY_ID, inFacility.getId()));
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  public List<CarrierInventoryAudit> getInventoryVisibilityAudit(CarrierVisit inCv, Facility inFacility, CarrierInventoryAuditTriggerEnum inTrigger) {

    // Narrows further to a single trigger, so the same visit and facility can be checked per audit
    // cause.
    CarrierVisit cv =  CarrierVisit.hydrate(inCv.getCvGkey());
    final DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv.getCvId()))
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_FCY_ID, inFacility.getId()))
          .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, inTrigger));
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }
}
