/*
 * Gives inventory test suites one place to build and tear down units, visits, equipment, holds,
 * work instructions and billing data, and to drive the module's screen operations. Helpers that
 * create data go through work(), which reuses the unit of work bound to the thread or else opens
 * one for the test user at yard 1111. Helpers that query or save through _hibernateApi directly
 * need the caller to have a unit of work bound already. Screen operations are assembled as
 * FieldChanges or request parameters and sent through CrudDelegate under user(). Complex settings
 * are written at CPX11 in a unit of work of their own.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.InventoryPurgeManager;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the inventory suites: the argo test base with the inventory module's test helpers. Units, visits and plans are
 * made through the module's entities and beans in the thread's unit of work (the test user's at yard 1111 when none is
 * bound); the inventory operations of the screens are sent as business requests to the module's APIs.
 */
public abstract class AbstractInventoryTestCase extends com.talbero.argo.test.BaseArgoTestCase {

  /**
   * Default equipment type id for test containers, plain units and stowplans; createUnit and
   * createTestReefer use "22R1" instead for reefers.
   */
  private static final String EQ_TYPE = "2200";
  /**
   * Yard slot put into every discharge request and used by createInYardUfv when no slot is given.
   */
  private static final String YARD_SLOT = "A12.3";
  /**
   * Vessel slot used by loads, stowplan units and planned loads whenever the caller gives none.
   */
  private static final String STOW_POS = "010182";

  protected AbstractInventoryTestCase(String inName) {
    super(inName);
  }

  // beans

  public UnitManager getMngr() {
    // Each bean getter looks the bean up by id on every call rather than caching it, so a test
    // always gets the bean the container holds at that moment.
    return (UnitManager) Roastery.getBean("unitManager");
  }

  public UnitManager getUnitManager() {
    return getMngr();
  }

  public UnitFinder getFndr() {
    return (UnitFinder) Roastery.getBean("unitFinder");
  }

  public CarrierManager getCarrierMngr() {
    return (CarrierManager) Roastery.getBean("carrierManager");
  }

  public UnitReroutePosterPea getRerouteMngr() {
    return (UnitReroutePosterPea) Roastery.getBean("unitReroutePoster");
  }

  public UnitEventExtractor getEventExtractor() {
    // The extractor is found through its own BEAN_ID constant rather than a literal id like the
    // other beans.
    return (UnitEventExtractor) Roastery.getBean(UnitEventExtractor.BEAN_ID);
  }

  public CarrierVisibilityManager getVisibilityManager() {
    return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
  }

  public DatabaseHelper getDatabaseHelper() {
    return (DatabaseHelper) Roastery.getBean("dbHelper");
  }

  // units of work (public here: suites reach them on other test cases' instances)

  public PersistenceTemplate sessionForYard1111() {
    return super.sessionForYard1111();
  }

  public UserContext getTestUserContextAtCpx11() {
    return super.getTestUserContextAtCpx11();
  }

  public void startHibernateAtCpx11() {
    super.startHibernateAtCpx11();
  }

  public void startHibernateAtYard1111() {
    super.startHibernateAtYard1111();
  }

  public void endHibernate() {
    super.endHibernate();
  }

  /**
   * Writes in whatever unit of work is bound to the thread; cpx11Setting wraps it in a unit of
   * work at CPX11 of its own.
   */
  public void setSetting(Config inConfig, Object inValue) {
    super.setSetting(inConfig, inValue);
  }

  public Object getSetting(Config inConfig) {
    return super.getSetting(inConfig);
  }


  /** The thread's user, or the test user at yard 1111. */
  private UserContext user() {
    // Requests built here run as the thread's user when one is bound, so a suite that switched
    // user or scope keeps it.
    UserContext uc = ContextHelper.getThreadUserContext();
    return uc != null ? uc : getTestUserContextAtYrd1111();
  }

  /** The work in the thread's unit of work, or in one of the test user at yard 1111. */
  private <T> T work(Callable<T> inWork) {
    // No bound transaction parameters means no unit of work is open, so one is opened for the test
    // user at yard 1111 and closed when the callable returns.
    if (TransactionParms.getBoundParms() == null) {
      PersistenceTemplate<?> pt = sessionForYard1111();
      // throwIfError is set first, as elsewhere in this class where a failure must stop the test
      // instead of only being collected.
      return pt.throwIfError().invokeCallable(inWork).getResult();
    }
    try {
      // Inside an open unit of work the callable runs directly, so its changes join the caller's
      // unit of work.
      return inWork.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw BizFailure.wrap(e);
    }
  }

  public void assertTrueResponseSuccess(MessageCollector inMessageCollector) {
    assertTrueResponseSuccess("request failed", inMessageCollector);
  }

  /** Fails when the messages hold an error. */
  public void assertTrueResponseSuccess(String inMessage, MessageCollector inMessageCollector) {
    // The collector's text is appended to the message so a failing assertion shows the errors it
    // held.
    assertFalse(inMessage + ": " + inMessageCollector, inMessageCollector.hasError());
  }

  public void assertResponseFailed(MessageCollector inResponse, PropertyKey inExpectedKey) {
    assertResponseFailed("expected " + inExpectedKey.getKey(), inResponse, inExpectedKey);
  }

  /** Fails unless the messages hold an error with the key. */
  public void assertResponseFailed(String inMessage, MessageCollector inResponse, PropertyKey inExpectedKey) {
    // Both must hold: an error with a different key still fails the assertion, and so does the
    // expected key present without any error.
    assertTrue(inMessage + ": " + inResponse, inResponse.hasError() && inResponse.containsMessage(inExpectedKey));
  }

  public MessageCollector executeWiPropagationTran(PersistenceTemplate<?> inPt, PersistenceTemplate.BizRunnable inWork) {
    // Answers the messages rather than throwing, leaving the success or failure check to the
    // caller.
    return inPt.invokeRunnable(inWork).getMessageCollector();
  }

  // units

  public UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState) throws BizViolation {
    return InventoryTestUtils.makeUfv(inCtrId, inState);
  }

  public UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, UnitCategoryEnum inCategory) throws BizViolation {
    // The shorter overloads pass null for equipment type, inbound and outbound visit, leaving
    // those choices to InventoryTestUtils.
    return InventoryTestUtils.makeUfv(inCtrId, inState, inCategory, null, null, null);
  }

  public UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, UnitCategoryEnum inCategory, String inEqTypeId)
      throws BizViolation {
    return InventoryTestUtils.makeUfv(inCtrId, inState, inCategory, inEqTypeId, null, null);
  }

  public UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, CarrierVisit inIbCv, CarrierVisit inObCv, String inSlot) throws BizViolation {
    return InventoryTestUtils.makeUfv(inCtrId, inState, inIbCv, inObCv, inSlot);
  }

  public UnitFacilityVisit makeUfv(String inCtrId, UfvTransitStateEnum inState, UnitCategoryEnum inCategory, String inEqTypeId,
                                   CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
    return InventoryTestUtils.makeUfv(inCtrId, inState, inCategory, inEqTypeId, inIbCv, inObCv);
  }

  public UnitFacilityVisit makeUfv(Equipment inEq, UfvTransitStateEnum inState) throws BizViolation {
    return InventoryTestUtils.makeUfv(inEq, inState);
  }

  public Long createUfv(final String inCtrId, final UfvTransitStateEnum inState, final UnitCategoryEnum inCategory) {
    // Answers only the gkey, made in the bound or a yard-1111 unit of work; callers get the visit
    // back with reloadUfv.
    return work(new Callable<Long>() {
      public Long call() throws Exception {
        return makeUfv(inCtrId, inState, inCategory).getUfvGkey();
      }
    });
  }

  /** A new unit in the yard, a reefer when asked. */
  public UnitFacilityVisit createUnit(String inUnitId, boolean inReefer) throws BizViolation {
    // A reefer gets type "22R1", any other unit the default type; both start in the yard.
    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inUnitId, inReefer ? "22R1" : EQ_TYPE, UfvTransitStateEnum.S40_YARD);
    // Called for non-reefers too, with false, so the power flag is set explicitly either way.
    ufv.getUfvUnit().updateRequiresPower(inReefer);
    return ufv;
  }

  public UnitFacilityVisit createUnit(String inCtrId, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, UfvTransitStateEnum inState)
      throws BizViolation {
    UnitFacilityVisit ufv = makeUfv(inCtrId, inState, inCategory);
    // The freight kind is set after the visit is made, overriding whatever the maker chose.
    ufv.getUfvUnit().setUnitFreightKind(inFreightKind);
    return ufv;
  }

  public Serializable createUnitInYard(final String inCtrId, final UnitCategoryEnum inCategory, final FreightKindEnum inFreightKind) {
    // Runs createUnit through work() and answers the visit's gkey, not the unit's.
    return work(new Callable<Serializable>() {
      public Serializable call() throws Exception {
        return createUnit(inCtrId, inCategory, inFreightKind, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    });
  }

  public Serializable createUnitInYard(PersistenceTemplate<?> inPt, final String inCtrId, final UnitCategoryEnum inCategory,
                                       final FreightKindEnum inFreightKind) {
    // Runs in the template the caller passes instead of the bound or yard-1111 unit of work, and
    // answers the template's result.
    return inPt.invokeCallable(new Callable<Serializable>() {
      public Serializable call() throws Exception {
        return createUnit(inCtrId, inCategory, inFreightKind, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).getResult();
  }

  /** The yard units the mobile yard inspection looks for: three of CTDU2234 and three of CTDU1234. */
  public void createTestDataYardUnitsForYIP() {
    sessionForYard1111().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() throws BizViolation {
        // Six fixed ids; only those without an active visit are made, so a second call adds
        // nothing.
        for (String id : new String[]{"CTDU2234601", "CTDU2234602", "CTDU2234603", "CTDU1234601", "CTDU1234602", "CTDU1234603"}) {
          if (reloadUfvById(id) == null) {
            makeUfv(id, UfvTransitStateEnum.S40_YARD);
          }
        }
      }
    }).throwIfError();
  }

  /** A powered reefer in the yard at the slot, arrived on the vessel visit of the id (made for line 1 when new); answers the unit's gkey. */
  public Serializable createTestReefer(final String inCtrId, final String inVvId, final String inSlot) {
    return work(new Callable<Serializable>() {
      public Serializable call() throws Exception {
        // The visit is looked up at the thread's facility; a missing one is created for LINE1 with
        // the given id.
        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVvId);
        if (cv == null) {
          cv = createTestVesselVisit(inVvId, "LINE1");
        }
        // The visit found or made is the inbound carrier; the outbound one is left null.
        Unit unit = InventoryTestUtils.makeUfv(inCtrId, "22R1", UfvTransitStateEnum.S40_YARD, cv, null, inSlot).getUfvUnit();
        unit.updateRequiresPower(true);
        return unit.getUnitGkey();
      }
    });
  }

  public Serializable createUnitOnboard(PersistenceTemplate<?> inPt, String inCtrId, Long inVvGkey, String inEqTypeId) {
    // Stows at the default vessel slot through the template the caller gives.
    return stowplanUnit(inPt, inCtrId, inVvGkey, inEqTypeId, STOW_POS);
  }

  public UnitFacilityVisit createInYardUfv(Equipment inEq) {
    return createInYardUfv(inEq, YARD_SLOT);
  }

  public UnitFacilityVisit createInYardUfv(Equipment inEq, String inSlot) {
    try {
      // BizViolation is wrapped in BizFailure so callers need not declare it.
      return InventoryTestUtils.createInYardUfv(inEq, inSlot);
    } catch (BizViolation e) {
      throw BizFailure.wrap(e);
    }
  }

  /** A unit of the equipment in the yard at the slot, arrived on the inbound and leaving on the outbound carrier. */
  public Unit createYardUnit(Equipment inEq, Yard inYard, String inSlot, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
    // The unit is made in the yard with no slot, then placed at the slot of the given yard with
    // the current time.
    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inEq, UfvTransitStateEnum.S40_YARD, null, inIbCv, inObCv, null);
    ufv.updateLastKnownPosition(LocPosition.createLocPosition(inYard, inSlot, null, null), new Date());
    return ufv.getUfvUnit();
  }

  public LocPosition createYardPos(Unit inUnit, String inSlot) {
    // The position is built in the thread's yard at the slot.
    return LocPosition.createLocPosition(ContextHelper.getThreadYard(), inSlot, null, null);
  }

  public UnitFacilityVisit findOrCreateUfvIncomingByVessel(Container inCtr, CarrierVisit inCv, String inSlot, String inDoorDirection) throws BizViolation {
    return InventoryTestUtils.findOrCreateUfvIncomingByVessel(inCtr, inCv, inSlot, inDoorDirection);
  }

  /** The unit of the equipment arriving by road at the thread's facility (on the generic truck visit for null). */
  public Unit findOrCreateIncomingRoadUnit(CarrierVisit inTruckVisit, Equipment inEq) throws BizViolation {
    // A null truck visit falls back to the generic truck visit of the thread's complex.
    CarrierVisit cv = inTruckVisit != null ? inTruckVisit : CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
    return getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), cv, inEq).getUfvUnit();
  }

  public Unit findOrCreatePreadvisedRoadUnit(Equipment inEq) throws BizViolation {
    return findOrCreatePreadvisedRoadUnit(null, inEq, null, null);
  }

  /** The unit of the equipment preadvised to arrive by road, with the line (the equipment's operator for null). */
  public Unit findOrCreatePreadvisedRoadUnit(CarrierVisit inTruckVisit, Equipment inEq, String inLineId, String inRemark) throws BizViolation {
    Complex cpx = ContextHelper.getThreadComplex();
    // As in findOrCreateIncomingRoadUnit, null means the generic truck visit of the thread's
    // complex.
    CarrierVisit cv = inTruckVisit != null ? inTruckVisit : CarrierVisit.getGenericTruckVisit(cpx);
    // The unit is preadvised as an empty storage unit with data source TESTING, leaving on the
    // complex's generic carrier visit; a null line id falls back to the equipment's own operator.
    return getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inEq.getEqIdFull(), inEq.getEqEquipType(), UnitCategoryEnum.STORAGE,
        FreightKindEnum.MTY, inLineId != null ? LineOperator.findOrCreateLineOperator(inLineId) : inEq.getEquipmentOperator(), cv,
        CarrierVisit.getGenericCarrierVisit(cpx), DataSourceEnum.TESTING, inRemark).getUfvUnit();
  }

  public Unit findUnitByDeclaredIbCarrier(Equipment inEq, CarrierVisit inCv) {
    // Matches both the equipment and the declared inbound visit; the first unit the query returns
    // is answered, null when none.
    List units = _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueEquipment"), inEq))
        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_IB_CV, inCv)));
    return units.isEmpty() ? null : (Unit) units.get(0);
  }

  public Serializable createUnitOnboardViaStowplan(String inCtrId, Long inVvGkey, String inEqTypeId) {
    return createUnitOnboardViaStowplan(inCtrId, inVvGkey, inEqTypeId, STOW_POS);
  }

  /** The unit of the container stowed on the vessel visit at the slot, made from the stowplan in a unit of work of its own. */
  public Serializable createUnitOnboardViaStowplan(final String inCtrId, final Long inVvGkey, final String inEqTypeId, final String inSlot) {
    // Opens its own yard-1111 unit of work, so the unit is committed when the call returns.
    return stowplanUnit(sessionForYard1111(), inCtrId, inVvGkey, inEqTypeId, inSlot);
  }

  public Serializable createUnitOnboardViaStowplan(UserContext inUserContext, String inCtrId, Long inVvGkey, String inEqTypeId) {
    // A new template for the given user, so the unit is made under that user's scope.
    return stowplanUnit(new PersistenceTemplate(inUserContext), inCtrId, inVvGkey, inEqTypeId, STOW_POS);
  }

  private Serializable stowplanUnit(PersistenceTemplate<?> inPt, final String inCtrId, final Long inVvGkey, final String inEqTypeId,
                                    final String inSlot) {
    return inPt.invokeCallable(new Callable<Serializable>() {
      public Serializable call() throws Exception {
        // The container is found or made with the given type before the visit, since the visit is
        // built from it.
        Container ctr = InventoryTestUtils.findOrCreateTestContainer(inCtrId, inEqTypeId);
        // The door direction is left null; the answer is the visit's gkey.
        return findOrCreateUfvIncomingByVessel(ctr, CarrierVisit.hydrate(inVvGkey), inSlot, null).getUfvGkey();
      }
    }).getResult();
  }

  public Unit reloadUnit(Serializable inUnitGkey) {
    return Unit.hydrate(inUnitGkey);
  }

  public UnitFacilityVisit reloadUfv(Serializable inUfvGkey) {
    return UnitFacilityVisit.hydrate(inUfvGkey);
  }

  /** The active unit of the equipment in the thread's complex, else the newest unit of that id. */
  public Unit reloadUnitById(String inUnitId) {
    // An unknown equipment id skips the active-unit search and goes straight to the query by unit
    // id.
    Equipment eq = Equipment.findEquipment(inUnitId);
    Unit unit = eq == null ? null : getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
    if (unit == null) {
      List units = _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
          .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId)));
      // With several units of the id, the last one the query returns is taken; no match gives
      // null.
      unit = units.isEmpty() ? null : (Unit) units.get(units.size() - 1);
    }
    return unit;
  }

  public UnitFacilityVisit reloadUfvById(String inUnitId) {
    Unit unit = reloadUnitById(inUnitId);
    // Only the active visit is answered, so a unit without one gives null as well.
    return unit == null ? null : unit.getUnitActiveUfv();
  }

  public ArchiveUnit reloadArchiveUnitById(String inEqId, EqUnitRoleEnum inRole) {
    return ArchiveUnit.findArUnit(inEqId, inRole);
  }

  /** What holds and permissions go on: the unit, or its primary equipment. */
  public Serviceable getServiceable(Unit inUnit, boolean inOnEquipment) {
    // The equipment is cast to Serviceable, so the primary equipment must be one.
    return inOnEquipment ? (Serviceable) inUnit.getUnitPrimaryUe().getUeEquipment() : inUnit;
  }

  public void assertUfvSize(Unit inUnit, int inSize) {
    // Counts every visit of the unit, active or not.
    assertEquals("visits of " + inUnit, inSize, inUnit.getUnitUfvSet().size());
  }

  public void purgeUnitsByEqId(String inEqId) {
    InventoryTestUtils.purgeUnitsByEqId(inEqId);
  }

  /**
   * A single id resolves to the one-argument overload; both purge the same way.
   */
  public void purgeUnitsByEqId(String... inEqIds) {
    for (String id : inEqIds) {
      InventoryTestUtils.purgeUnitsByEqId(id);
    }
  }

  public void purgeUnitsByEqId(String inEqId, Complex inComplex) {
    // An unknown id yields null equipment, which purgeUnits ignores.
    purgeUnits(Equipment.findEquipment(inEqId), inComplex);
  }

  /** Purges the units of the complex that use the equipment. */
  public void purgeUnits(Equipment inEq, Complex inComplex) {
    if (inEq != null) {
      // Every unit of the complex that uses the equipment is purged, not only the active one.
      for (Object unit : getFndr().findAllUnitsUsingEq(inComplex, inEq)) {
        getMngr().purgeUnit((Unit) unit);
      }
    }
  }

  /** Purges the carrier visits of the id in the complex's facilities, with the units declared on them. */
  public void purgeAllVisits(Complex inComplex, String inCvId) {
    // Visits are matched by id across all facilities, then filtered to the complex.
    for (Object o : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("CarrierVisit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvId"), inCvId)))) {
      CarrierVisit cv = (CarrierVisit) o;
      // A visit with no facility is purged too, whatever the complex.
      if (cv.getCvFacility() == null || inComplex.equals(cv.getCvFacility().getFcyComplex())) {
        // Units declared inbound on the visit are purged before the visit is deleted, so none
        // found this way is left pointing at a deleted visit.
        for (Object unit : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_IB_CV, cv)))) {
          getMngr().purgeUnit((Unit) unit);
        }
        _hibernateApi.delete(cv);
      }
    }
  }

  public void purgeNoticeRequestWithId(String inUnitId) {
    // Deletes every notice request applied to the id; none found is no error.
    for (Object notice : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("NoticeRequest")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("noticeAppliedToNaturalId"), inUnitId)))) {
      _hibernateApi.delete(notice);
    }
  }

  public Container getCtr1() {
    // Fixed ids with the default type, so each call finds the same container after the first.
    return findOrCreateTestCtr("TSTU0000010", EQ_TYPE);
  }

  public Container getCtr2() {
    return findOrCreateTestCtr("TSTU0000020", EQ_TYPE);
  }

  public Container getCtr3() {
    return findOrCreateTestCtr("TSTU0000030", EQ_TYPE);
  }

  /** Equipment types 2200 and 4200 and the routing points of the test facilities. */
  public void createEquipmentTypesAndRoutingPoints() {
    // Each call takes a fresh id from ArgoTestUtil.getUniqueId with prefix TSTU, so the containers
    // never collide with fixed test ids.
    findOrCreateTestCtr(ArgoTestUtil.getUniqueId("TSTU"), "2200");
    findOrCreateTestCtr(ArgoTestUtil.getUniqueId("TSTU"), "4200");
    // The routing points come from the inherited test scopes.
    initializeTestScopes();
  }

  /** Test line 1 in the role (a BizRoleEnum; typed wider so that suites keep their own private version). */
  public Serializable findOrCreateLine(AtomizedEnum inRole) {
    // The role must be a BizRoleEnum or the cast throws ClassCastException.
    return findOrCreateTestScopedBizUnit("LINE1", (BizRoleEnum) inRole).getBzuGkey();
  }

  public void purgeUserAndRole(String inUserId, String inRoleId) {
    // Either may be missing; each is deleted only when found.
    ArgoUser user = ArgoUser.findArgoUser(inUserId);
    if (user != null) {
      _hibernateApi.delete(user);
    }
    ArgoSecRole role = ArgoSecRole.findArgoSecRole(inRoleId);
    if (role != null) {
      _hibernateApi.delete(role);
    }
  }

  // equipment

  public Chassis findOrCreateTestChassis(String inChsId, String inEqTypeId) throws BizViolation {
    // Chassis are made with data source TESTING.
    return Chassis.findOrCreateChassis(inChsId, inEqTypeId, DataSourceEnum.TESTING);
  }

  /** The line operates the equipment, as the data source says. */
  public void setEqOperator(Equipment inEq, LineOperator inLine, DataSourceEnum inDataSource) {
    inEq.setEquipmentOperator(inLine);
    inEq.setEqDataSource(inDataSource);
  }

  public void attach(String inUnitId, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
    // Reloads the unit by id, so a unit of work must already be bound.
    getMngr().attachEquipment(reloadUnitById(inUnitId), inEqId, inRole);
  }

  public void attachFailOnException(String inUnitId, String inEqId, EqUnitRoleEnum inRole) {
    attachFailOnException(inUnitId, inEqId, inRole, true);
  }

  /** Attaches the equipment to the unit in the thread's unit of work (or one of its own, committed when asked); fails the test on a violation. */
  public void attachFailOnException(final String inUnitId, final String inEqId, final EqUnitRoleEnum inRole, boolean inOwnUnitOfWork) {
    // The attach is wrapped in a callable so the same work can run in either unit of work chosen
    // below.
    Callable<Object> attachWork = new Callable<Object>() {
      public Object call() throws Exception {
        try {
          attach(inUnitId, inEqId, inRole);
        } catch (BizViolation e) {
          // A BizViolation fails the test with a message naming the equipment and unit instead of
          // propagating.
          failOnException("attach " + inEqId + " to " + inUnitId, e);
        }
        return null;
      }
    };
    if (inOwnUnitOfWork) {
      // A unit of work of its own is committed when the call returns, so later sessions see the
      // attachment.
      sessionForYard1111().throwIfError().invokeCallable(attachWork);
    } else {
      // Otherwise it joins the bound unit of work, or work() opens a yard-1111 one when none is
      // bound.
      work(attachWork);
    }
  }

  public void attachMulti(String inUnitId, String inEqId, EqUnitRoleEnum inRole) {
    // Always runs in a unit of work of its own.
    attachFailOnException(inUnitId, inEqId, inRole);
  }

  public Unit attachFromInventoryMultipleEqAllowed(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
    return attachFromInventoryMultipleEqAllowed(inUnit, inEqId, inRole, true);
  }

  /** Attaches the equipment, taken from its unit in inventory, to the unit; answers the unit the equipment had. */
  public Unit attachFromInventoryMultipleEqAllowed(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, boolean inRecordEvent) throws BizViolation {
    // The lookup runs before the attach, so the answer reflects where the equipment was before the
    // move; inRecordEvent is not passed on.
    Unit eqUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(inEqId));
    getMngr().attachEquipment(inUnit, inEqId, inRole);
    return eqUnit;
  }

  public void attachHazardsToUnit(final String inUnitId, final Serializable inHazardsGkey) {
    sessionForYard1111().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        // The hazards are loaded by gkey and attached in a committed yard-1111 unit of work.
        reloadUnitById(inUnitId).attachHazards((Hazards) _hibernateApi.load(Hazards.class, inHazardsGkey));
      }
    }).throwIfError();
  }

  public BizResponse invokeAttachEquipment(String inEqId, Serializable inUnitGkey, EqUnitRoleEnum inRole) {
    FieldChanges changes = new FieldChanges();
    // The target unit is given as the field UE_UNIT, and the equipment and its role as field
    // changes; no keys are passed.
    changes.setFieldChange(UnitField.UE_UNIT, inUnitGkey);
    changes.setFieldChange(UnitField.UNIT_EQ_ID_FULL, inEqId);
    changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, inRole);
    return crud("invAttachEquipment", "Unit", null, changes);
  }

  public BizResponse invokeDetachEquipment(Long inUnitGkey) {
    return invokeDetachEquipment(null, inUnitGkey);
  }

  /** Detaches the unit's equipment from the master unit. */
  public BizResponse invokeDetachEquipment(Long inMasterUnitGkey, Long inUnitGkey) {
    // The detached unit's gkey is the operation key; the master unit's gkey, null in the
    // one-argument form, goes as a request parameter.
    BizRequest request = request("Unit", new Serializable[]{inUnitGkey}, null);
    request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), inMasterUnitGkey);
    return CrudDelegate.executeBizRequest(request, "invDetachEquipment");
  }

  // requests

  private BizRequest request(String inClass, Serializable[] inKeys, FieldChanges inChanges) {
    BizRequest request = new BizRequest(user());
    // The operation code depends on whether keys are given: 1 without keys, 2 with them;
    // updatePhysicalStatus with a user context builds code 2 directly.
    request.addCrudOperation(new CrudOperation(null, inKeys == null ? 1 : 2, inClass, inChanges, inKeys));
    return request;
  }

  private BizResponse crud(String inApi, String inClass, Serializable[] inKeys, FieldChanges inChanges) {
    // Every screen operation here goes through this pair, so each runs as user() with the API name
    // chosen by the caller.
    return CrudDelegate.executeBizRequest(request(inClass, inKeys, inChanges), inApi);
  }

  public BizResponse updateRouting(Serializable[] inUfvGkeys, FieldChanges inChanges) {
    return crud("invUpdateRouting", "UnitFacilityVisit", inUfvGkeys, inChanges);
  }

  public BizResponse updateDetails(Serializable[] inUfvGkeys, FieldChanges inChanges) {
    return crud("invUpdateDetails", "UnitFacilityVisit", inUfvGkeys, inChanges);
  }

  public BizResponse updatePhysicalStatus(Serializable[] inUfvGkeys, FieldChanges inChanges) {
    return crud("invUpdatePhysicalStatus", "UnitFacilityVisit", inUfvGkeys, inChanges);
  }

  public BizResponse updatePhysicalStatus(Serializable[] inUfvGkeys, FieldChanges inChanges, UserContext inUserContext) {
    // Same operation as the overload above, but runs as the given user instead of user().
    BizRequest request = new BizRequest(inUserContext);
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, inUfvGkeys));
    return CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
  }

  public BizResponse updateLineOperator(FieldChanges inChanges, Serializable[] inUfvGkeys) {
    return crud("invUpdateLineOperator", "UnitFacilityVisit", inUfvGkeys, inChanges);
  }

  public BizResponse updateLineOperator(Serializable[] inUfvGkeys) {
    return updateLineOperator(getDefaultLineOperatorChanges(), inUfvGkeys);
  }

  /** The change of line operator to test line 2. */
  public FieldChanges getDefaultLineOperatorChanges() {
    FieldChanges changes = new FieldChanges();
    // The line's gkey is resolved through work(), so this also works when no unit of work is
    // bound.
    changes.setFieldChange(UnitField.UFV_LINE_OPERATOR, work(new Callable<Serializable>() {
      public Serializable call() throws Exception {
        return getTestLineOp2().getBzuGkey();
      }
    }));
    return changes;
  }

  public BizResponse rectifyUnit(FieldChanges inChanges, Serializable[] inUfvGkeys) {
    return crud("invRectifyUnit", "UnitFacilityVisit", inUfvGkeys, inChanges);
  }

  public FieldChanges getRectifyChanges(UfvTransitStateEnum inTransitState, UnitVisitStateEnum inVisitState) {
    // The transit state and visit state change together in one request.
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_TRANSIT_STATE, inTransitState);
    changes.setFieldChange(UnitField.UFV_VISIT_STATE, inVisitState);
    return changes;
  }

  public BizResponse offHireOnHireByUfvs(Serializable[] inUfvGkeys, Serializable inLineGkey, Date inDate) {
    // This API takes its input as request parameters, not as a crud operation: the visit keys, the
    // line and the event's applied date.
    BizRequest request = new BizRequest(user());
    request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), inUfvGkeys);
    request.setParameter(UnitField.UFV_LINE_OPERATOR.getFieldId(), inLineGkey);
    request.setParameter(com.talbero.services.ServicesField.EVNT_APPLIED_DATE.getFieldId(), inDate);
    return CrudDelegate.executeBizRequest(request, "invOffHireOnHireByUfvs");
  }

  public BizResponse assignImportDeliveryOrder(String inCtrId, Serializable inIdoGkey, Date inExpiryDate, Serializable inTruckingCoGkey) {
    // Parameters here are keyed by the metafields' toString values.
    BizRequest request = new BizRequest(user());
    request.setParameter(InventoryField.IDO_GKEY.toString(), inIdoGkey);
    request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inCtrId);
    request.setParameter(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE.toString(), inExpiryDate);
    request.setParameter(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY.toString(), inTruckingCoGkey);
    return CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
  }

  // vessel moves

  /** The visit's details: those of the vessel visit of the id at the thread's facility (FCY111 without one). */
  private Serializable cvdGkey(String inCvId) {
    // Falls back to facility FCY111 when no facility is bound; the visit must exist there, or
    // dereferencing its details throws.
    Facility fcy = ContextHelper.getThreadFacility() != null ? ContextHelper.getThreadFacility() : getFcy111();
    return CarrierVisit.findVesselVisit(fcy, inCvId).getCvCvd().getCvdGkey();
  }

  public FieldChanges getDefaultDischargeFcs(String inCvId, String inCtrId) {
    return dischargeFcs(cvdGkey(inCvId), inCtrId);
  }

  public FieldChanges getDefaultDischargeFcs(Long inCvGkey, String inCtrId) {
    // Same changes, found from the visit's gkey instead of its id.
    return dischargeFcs(CarrierVisit.hydrate(inCvGkey).getCvCvd().getCvdGkey(), inCtrId);
  }

  public FieldChanges getDefaultDischargeFcs(UserContext inUserContext, final Long inCvGkey, final String inCtrId) {
    PersistenceTemplate<?> pt = new PersistenceTemplate(inUserContext);
    // Runs in a template of the given user and throws on error, answering the changes built inside
    // it.
    return pt.throwIfError().invokeCallable(new Callable<FieldChanges>() {
      public FieldChanges call() throws Exception {
        return getDefaultDischargeFcs(inCvGkey, inCtrId);
      }
    }).getResult();
  }

  private static FieldChanges dischargeFcs(Serializable inCvdGkey, String inCtrId) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, inCvdGkey);
    changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inCtrId);
    // The default yard slot is always used as the destination.
    changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, YARD_SLOT);
    return changes;
  }

  public BizResponse dischargeFromVessel(FieldChanges inChanges) {
    return crud("invDischargeFromVessel", "Unit", null, inChanges);
  }

  public BizResponse dischargeFromVessel(String inCvId, String inCtrId) {
    return dischargeFromVessel(getDefaultDischargeFcs(inCvId, inCtrId));
  }

  public BizResponse dischargeFromVessel(UserContext inUserContext, String inCvId, String inCtrId) {
    BizRequest request = new BizRequest(inUserContext);
    // The changes are built in the calling thread before the request runs under the given user.
    request.addCrudOperation(new CrudOperation(null, 1, "Unit", getDefaultDischargeFcs(inCvId, inCtrId), null));
    return CrudDelegate.executeBizRequest(request, "invDischargeFromVessel");
  }

  /** Loads the container onto the vessel visit of the details. */
  public BizResponse loadUnitToVessel(Serializable inCvdGkey, String inCtrId, Boolean inAttachChassis) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, inCvdGkey);
    changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inCtrId);
    // The default vessel slot is always used; inAttachChassis may be null.
    changes.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, STOW_POS);
    changes.setFieldChange(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, inAttachChassis);
    return crud("invLoadToVessel", "Unit", null, changes);
  }

  public FieldChanges getDefaultVesselStowplanFieldChanges(String inCtrId, String inCvId, String inLineId) {
    return getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId, STOW_POS);
  }

  public FieldChanges getDefaultVesselStowplanFieldChanges(String inCtrId, String inCvId, String inLineId, String inStowPos) {
    // Same facility fallback as cvdGkey; the visit must exist there.
    Facility fcy = ContextHelper.getThreadFacility() != null ? ContextHelper.getThreadFacility() : getFcy111();
    return getVesselStowplanFieldChanges(CarrierVisit.findVesselVisit(fcy, inCvId), inCtrId, inLineId, inStowPos, null, null, null);
  }

  public FieldChanges getVesselStowplanFieldChanges(CarrierVisit inIbCv, String inCtrId, String inLineId) {
    return getVesselStowplanFieldChanges(inIbCv, inCtrId, inLineId, STOW_POS, null, null, null);
  }

  public FieldChanges getVesselStowplanFieldChanges(CarrierVisit inIbCv, String inCtrId, String inLineId, EquipType inEqType) {
    return getVesselStowplanFieldChanges(inIbCv, inCtrId, inLineId, STOW_POS, null, null, inEqType);
  }

  public FieldChanges getVesselStowplanFieldChanges(CarrierVisit inIbCv, String inCtrId, String inLineId, String inStowPos, String inPolId,
                                                    String inPodId) {
    return getVesselStowplanFieldChanges(inIbCv, inCtrId, inLineId, inStowPos, inPolId, inPodId, null);
  }

  /** The stowplan of an empty import container of the line (type 2200 unless given) on the inbound vessel visit. */
  public FieldChanges getVesselStowplanFieldChanges(CarrierVisit inIbCv, String inCtrId, String inLineId, String inStowPos, String inPolId,
                                                    String inPodId, EquipType inEqType) {
    // A null type falls back to the default type, which must exist.
    EquipType eqType = inEqType != null ? inEqType : EquipType.findEquipType(EQ_TYPE);
    FieldChanges changes = new FieldChanges();
    // The visit is given three ways: its details' gkey, its id and its own gkey.
    changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, inIbCv.getCvCvd().getCvdGkey());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, inIbCv.getCvId());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, inIbCv.getCvGkey());
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqType.getEqtypId());
    changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inStowPos);
    changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
    changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    // Weight is the type's tare weight, fitting the empty freight kind set below.
    changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqType.getEqtypTareWeightKg());
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
    changes.setFieldChange(UnitField.UNIT_POL_ID, inPolId);
    // Null load and discharge ports are passed through unchanged.
    changes.setFieldChange(UnitField.UNIT_POD_ID, inPodId);
    return changes;
  }

  public BizResponse stowPlanContainer(FieldChanges inChanges) {
    return crud("invEnterStowplan", "Unit", null, inChanges);
  }

  /** Stows the container on the vessel visit of the id for test line 1. */
  public BizResponse stowPlanContainer(String inCtrId, String inCvId) {
    return stowPlanContainer(getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, "LINE1"));
  }

  public Serializable extractUfvGkeyFromResponse(BizResponse inResponse) {
    ValueObject result = inResponse.getValueObject("Unit");
    // Null when the response holds no Unit value object.
    return result == null ? null : (Serializable) result.getFieldValue(UnitField.UFV_GKEY);
  }

  /** A barge visit of the id at the facility. */
  public Long createBargeVisit(Facility inFacility, String inVisitId, String inVesselId) {
    return createBargeVisit(null, inFacility, null, inVisitId, inVesselId);
  }

  /** A barge visit of the id at the facility, followed by the visit of the gkey (at the next facility). */
  public Long createBargeVisit(Long inNextCvGkey, Facility inFacility, Facility inNextFacility, String inVisitId, String inVesselId) {
    // Made for LINE1; the next facility is set even when null.
    CarrierVisit cv = createTestVesselVisit(inVisitId, inVesselId, "LINE1", inFacility);
    cv.setCvNextFacility(inNextFacility);
    // The next visit is linked only when a gkey is given.
    if (inNextCvGkey != null) {
      cv.updateCvNextCv(CarrierVisit.hydrate(inNextCvGkey));
    }
    // Saved after the links are set, so they are stored with the visit.
    _hibernateApi.saveOrUpdate(cv);
    return cv.getCvGkey();
  }

  public Long createBargeVisit(Facility inFacility, String inVisitId, String inVesselId, String inVesselName, String inIbVoyage,
                               String inObVoyage) {
    // Made through the vessel visit finder for LINE1, taking a new id from LloydsIdProvider; the
    // same vessel id is passed twice.
    return getVvFinder().createTestVesselVisit(inFacility, inVesselId, null, "LINE1", inVisitId, inVesselName, "TEST",
        new LloydsIdProvider().getNextLloydsId(), inVesselId, inIbVoyage, inObVoyage, null).getCvGkey();
  }

  /** The first visit is followed by the second. */
  public void validateLink(final Serializable inCvGkey, final Long inNextCvGkey) {
    // Checks in a CPX11 unit of work that the next visit exists and has the expected gkey.
    sessionForCpx11().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        CarrierVisit next = CarrierVisit.hydrate(inCvGkey).getCvNextCv();
        assertNotNull("no visit after " + inCvGkey, next);
        assertEquals(inNextCvGkey, next.getCvGkey());
      }
    }).throwIfError();
  }

  /** Adds the visit to the rotation, before or after the target visit. */
  public void add(CarrierVisit inNewCv, ShiftOrderEnum inOrder, CarrierVisit inTargetCv) {
    // AFTER maps to "ADD_AFTER"; any other order, null included, maps to "ADD_BEFORE".
    new MultiFacilityUnitPropagationJob().addOrShiftCvInVisitRotation(ContextHelper.getThreadUserContext(), inNewCv.getCvGkey(),
        inTargetCv.getCvGkey(), ShiftOrderEnum.AFTER.equals(inOrder) ? "ADD_AFTER" : "ADD_BEFORE");
  }

  public WorkInstruction planLoad(Yard inYard, Long inUfvGkey, Long inCvGkey) throws BizViolation {
    return planLoad(inYard, inUfvGkey, inCvGkey, null, null);
  }

  /**
   * A Long visit gkey picks the overload above, which declares BizViolation; a Serializable one
   * lands here, where the violation is wrapped in BizFailure.
   */
  public WorkInstruction planLoad(Yard inYard, Serializable inUfvGkey, Long inCvGkey) {
    try {
      return planLoad(inYard, inUfvGkey, inCvGkey, null, null);
    } catch (BizViolation e) {
      throw BizFailure.wrap(e);
    }
  }

  public WorkInstruction planLoad(Yard inYard, Serializable inUfvGkey, Long inCvGkey, String inSlot) throws BizViolation {
    return planLoad(inYard, inUfvGkey, inCvGkey, null, inSlot);
  }

  public WorkInstruction planLoad(Yard inYard, Serializable inUfvGkey, Long inCvGkey, Double inMoveNumber) throws BizViolation {
    return planLoad(inYard, inUfvGkey, inCvGkey, inMoveNumber, null);
  }

  /** A planned load of the unit onto the vessel visit at the slot, from the yard. */
  public WorkInstruction planLoad(Yard inYard, Serializable inUfvGkey, Long inCvGkey, Double inMoveNumber, String inSlot) throws BizViolation {
    CarrierVisit cv = CarrierVisit.hydrate(inCvGkey);
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
    // The instruction starts from the visit's yard visit for the given yard; a null slot falls
    // back to the default vessel slot.
    WorkInstruction wi = InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(inYard), null, WiMoveKindEnum.VeslLoad,
        WiMoveStageEnum.PLANNED, LocPosition.createVesselPosition(cv, inSlot != null ? inSlot : STOW_POS, null), inMoveNumber);
    // Carrier id, carrier mode and facility are set on the instruction before it is saved.
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
    wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
    wi.setFieldValue(MovesField.WI_FACILITY, inYard.getYrdFacility());
    _hibernateApi.save(wi);
    return wi;
  }

  public Serializable createWorkInstruction(Serializable inUyvGkey, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage) {
    return createWorkInstruction(inUyvGkey, inMoveKind, inMoveStage, null);
  }

  public Serializable createWorkInstruction(Serializable inUyvGkey, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage,
                                            LocPosition inPosition) {
    // Answers the new instruction's gkey; the yard visit is hydrated from its key.
    return InventoryTestUtils.createWorkInstruction(UnitYardVisit.hydrate(inUyvGkey), null, inMoveKind, inMoveStage, inPosition)
        .getWiGkey();
  }

  // holds and permissions

  public MessageCollector createHoldOrPermission(String inEventId, String inFlagTypeId, String inRuleId, ServiceRuleTypeEnum inRuleType,
                                                 boolean inIsHold, boolean inOnEquipment) {
    // Passes no equipment ids and, in this overload, does not apply the flag.
    return createHoldOrPermission(null, inEventId, inFlagTypeId, inRuleId, inRuleType, inIsHold, inOnEquipment, false);
  }

  public MessageCollector createHoldOrPermission(String inEventId, String inFlagTypeId, String inRuleId, ServiceRuleTypeEnum inRuleType,
                                                 boolean inIsHold, boolean inOnEquipment, boolean inApply) {
    return createHoldOrPermission(null, inEventId, inFlagTypeId, inRuleId, inRuleType, inIsHold, inOnEquipment, inApply);
  }

  /**
   * The event type, the hold or permission flag type (on units, or on equipment) and the service rule that the flag guards
   * the event with; when asked, the flag is applied to the units of the equipment ids.
   */
  public MessageCollector createHoldOrPermission(final String[] inEqIds, final String inEventId, final String inFlagTypeId,
                                                 final String inRuleId, final ServiceRuleTypeEnum inRuleType, final boolean inIsHold,
                                                 final boolean inOnEquipment, final boolean inApply) {
    // Answers the messages rather than throwing, so callers check success themselves.
    return sessionForYard1111().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() throws BizViolation {
        // The event type, flag type and rule all apply to equipment or all to units, following
        // inOnEquipment.
        LogicalEntityEnum appliesTo = inOnEquipment ? LogicalEntityEnum.EQ : LogicalEntityEnum.UNIT;
        EventType eventType = ServiceTestUtils.findOrCreateEventType(inEventId, inEventId, appliesTo, null);
        FlagType flagType = ServiceTestUtils.findOrCreateFlagType(inFlagTypeId, inFlagTypeId, inIsHold, appliesTo);
        ServiceTestUtils.findOrCreateServiceRule(inRuleId, inRuleType, null, null, eventType, flagType);
        // Flags are applied only when asked and ids are given; with null ids nothing is applied
        // even when inApply is true.
        if (inApply && inEqIds != null) {
          for (String id : inEqIds) {
            servicesManager().applyFlag(inFlagTypeId, serviceable(id, inOnEquipment), null, null, null);
          }
        }
      }
    }).getMessageCollector();
  }

  private static ServicesManager servicesManager() {
    return (ServicesManager) Roastery.getBean("servicesManager");
  }

  private Object serviceable(String inEqId, boolean inOnEquipment) {
    // On equipment the id is an equipment id; otherwise it names the unit to reload.
    return inOnEquipment ? Equipment.findEquipment(inEqId) : reloadUnitById(inEqId);
  }

  public void applyHoldOrPermissionOnServiceable(String inEqId, String inFlagTypeId, boolean inIsHold) {
    applyHoldOrPermissionOnServiceable(inEqId, inFlagTypeId, inIsHold, false);
  }

  /** Applies the hold, or grants the permission, of the flag type on the unit (or equipment) of the id. */
  public void applyHoldOrPermissionOnServiceable(final String inEqId, final String inFlagTypeId, final boolean inIsHold,
                                                 final boolean inOnEquipment) {
    sessionForYard1111().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() throws BizViolation {
        // A hold is applied for true; for false the flag type's permission is granted, and the
        // note records which.
        if (inIsHold) {
          servicesManager().applyHold(inFlagTypeId, serviceable(inEqId, inOnEquipment), null, null, getNote(inEqId, true));
        } else {
          servicesManager().applyPermission(inFlagTypeId, serviceable(inEqId, inOnEquipment), null, null, getNote(inEqId, false));
        }
      }
    }).throwIfError();
  }

  public void releaseHoldOnServiceable(String inEqId, String inFlagTypeId) {
    releaseHoldOnServiceable(inEqId, inFlagTypeId, false);
  }

  public void releaseHoldOnServiceable(String inEqId, String inFlagTypeId, boolean inOnEquipment) {
    // A release is done by granting the permission of the flag type.
    applyHoldOrPermissionOnServiceable(inEqId, inFlagTypeId, false, inOnEquipment);
  }

  public String getNote(String inEqId, boolean inIsHold) {
    // For example, "CTDU1234601" gives "hold on CTDU1234601" for a hold and "release of
    // CTDU1234601" otherwise.
    return (inIsHold ? "hold on " : "release of ") + inEqId;
  }

  // storage and billing

  public ValueHolder createRule(String inMetafieldId, Object inValue, String inSruleId, Long inSruleGkey, int inFreeDays, ValueHolder inSibling) {
    // Both public builders share rule(); they differ only in the declared type of the rule gkey.
    return rule(inMetafieldId, inValue, inSruleId, inSruleGkey, inFreeDays, inSibling);
  }

  public ValueHolder createPowerRule(String inMetafieldId, Object inValue, String inSruleId, Serializable inSruleGkey, int inFreeDays,
                                     ValueHolder inSibling) {
    return rule(inMetafieldId, inValue, inSruleId, inSruleGkey, inFreeDays, inSibling);
  }

  /** A predicate node mapping the units whose field equals the value to the storage rule with the free days. */
  private static ValueHolder rule(String inMetafieldId, Object inValue, String inSruleId, Serializable inSruleGkey, int inFreeDays,
                                  ValueHolder inSibling) {
    ValueObject vao = new ValueObject("EntityMappingPredicate");
    // Each mapped value carries both the value and its text, for example 5 free days gives 5 and
    // "5".
    FieldValue[] mapped = {new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId),
        new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inFreeDays, String.valueOf(inFreeDays))};
    vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf(inMetafieldId));
    vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
    vao.setFieldValue(ArgoField.EMAPP_VALUE, inValue);
    vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);
    vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, String.valueOf(inValue));
    // The sibling, possibly null, becomes the next predicate, so rules chain in the order they are
    // built.
    vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
    vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);
    vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, mapped);
    return vao;
  }

  public String constructStorageUfv(UnitFacilityVisit inUfv) {
    // A readable line of a visit's storage dates, for assertion messages.
    return inUfv.getUfvUnit().getUnitId() + " in " + inUfv.getUfvTimeIn() + " out " + inUfv.getUfvTimeOut() + " last free day "
        + inUfv.getUfvCalculatedLastFreeDayDate() + " paid thru " + inUfv.getUfvPaidThruDay() + " guarantee thru " + inUfv.getUfvGuaranteeThruDay();
  }

  /** The storage CUEs of the primary units are made (setting of complex CPX11). */
  public void setStorageCueCpx() {
    // Lists the primary role's key in the setting, in a committed CPX11 unit of work.
    cpx11Setting(InventoryConfig.BILLING_CREATE_STORAGE, new String[]{EqUnitRoleEnum.PRIMARY.getKey()});
  }

  /** No storage CUEs are made (no roles listed at complex CPX11). */
  public void nullifyStorageCueCpx() {
    // An empty array lists no roles.
    cpx11Setting(InventoryConfig.BILLING_CREATE_STORAGE, new String[0]);
  }

  /** The line storage CUEs of the primary units are made (setting of complex CPX11). */
  public void setLineStorageCueCpx() {
    cpx11Setting(InventoryConfig.BILLING_CREATE_LINE_STORAGE, new String[]{EqUnitRoleEnum.PRIMARY.getKey()});
  }

  public void nullifyLineStorageCueCpx() {
    // Clears the setting by storing null.
    cpx11Setting(InventoryConfig.BILLING_CREATE_LINE_STORAGE, null);
  }

  private void cpx11Setting(final Config inConfig, final Object inValue) {
    // Runs setSetting in a committed CPX11 unit of work and throws on error.
    sessionForCpx11().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        setSetting(inConfig, inValue);
      }
    }).throwIfError();
  }

  public void nullifyConfigSettings(Config... inConfigs) {
    // Each listed setting is cleared in a unit of work of its own.
    for (Config config : inConfigs) {
      cpx11Setting(config, null);
    }
  }

  public void neutralizeExtractSetting(StringConfig inConfig) {
    cpx11Setting(inConfig, null);
  }

  /** The billing extract map that maps the extract's flex fields (keys) to the unit fields (values). */
  public String constructExtractXmlForFlexFields(Map<String, String> inFlexFields) {
    StringBuilder xml = new StringBuilder("<billing-extract-map>");
    for (Map.Entry<String, String> e : inFlexFields.entrySet()) {
      // For example, one entry "a" to "b" gives <billing-extract-map><field extract="a"
      // entity="b"/></billing-extract-map>; an empty map gives only the outer tags.
      xml.append("<field extract=\"").append(e.getKey()).append("\" entity=\"").append(e.getValue()).append("\"/>");
    }
    return xml.append("</billing-extract-map>").toString();
  }

  public String getEntityExtractXmlFromClassPath() {
    return loadFileAsStringFromClasspath("EntityUpdateExtract.xml");
  }

  public ChargeableUnitEvent findByUfvGkeyAndEventType(Serializable inUfvGkey, String inEqId, String inEventType) {
    return findByUfvGkeyAndEventType(inUfvGkey, inEqId, inEventType, false);
  }

  /** The CUE of the event type for the visit and equipment: a queued one, or one of any status when asked. */
  public ChargeableUnitEvent findByUfvGkeyAndEventType(Serializable inUfvGkey, String inEqId, String inEventType, boolean inAnyStatus) {
    // An array of keys is accepted too, and only its first element is used.
    Serializable ufvGkey = inUfvGkey instanceof Serializable[] ? ((Serializable[]) inUfvGkey)[0] : inUfvGkey;
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bexuUfvGkey"), ufvGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bexuEqId"), inEqId))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bexuEventType"), inEventType));
    // Without inAnyStatus only events with status "QUEUED" match.
    if (!inAnyStatus) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bexuStatus"), "QUEUED"));
    }
    List cues = _hibernateApi.findEntitiesByDomainQuery(dq);
    // The first match is answered, null when none.
    return cues.isEmpty() ? null : (ChargeableUnitEvent) cues.get(0);
  }

  /** An OAC guarantee of the line for the days of the CUE of the equipment. */
  public FieldChanges getGuaraneeChanges(Long inCueGkey, Serializable inLineGkey, String inCtrId, Date inStartDay, Date inEndDay) {
    return guarantee(GuaranteeTypeEnum.OAC, inCueGkey, inLineGkey, inCtrId, inStartDay, inEndDay);
  }

  /** A waiver of the line for the days of the CUE of the equipment, given at the date. */
  public FieldChanges getWavierChanges(Serializable inCueGkey, Serializable inLineGkey, String inCtrId, Date inStartDay, Date inEndDay,
                                       Date inCreated) {
    FieldChanges changes = guarantee(GuaranteeTypeEnum.WAIVER, inCueGkey, inLineGkey, inCtrId, inStartDay, inEndDay);
    // A waiver adds its creation date on top of the shared guarantee fields.
    changes.setFieldChange(ArgoExtractField.GNTE_CREATED, inCreated);
    return changes;
  }

  private static FieldChanges guarantee(GuaranteeTypeEnum inType, Serializable inCueGkey, Serializable inLineGkey, String inCtrId,
                                        Date inStartDay, Date inEndDay) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, inType);
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV);
    // The guarantee points at the chargeable event by its gkey and at the equipment by its id.
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inCueGkey);
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, inCtrId);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, inLineGkey);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, inStartDay);
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, inEndDay);
    return changes;
  }

  public BizResponse recordGuarantee(FieldChanges inChanges) {
    // Guarantees and waivers are recorded through separate APIs.
    return crud("invRecordGuaranteeForUfv", "Guarantee", null, inChanges);
  }

  public BizResponse recordWavier(FieldChanges inChanges) {
    return crud("invRecordWaiverForUfv", "Guarantee", null, inChanges);
  }

  public BizResponse updateGuarantee(Serializable[] inGnteGkeys, FieldChanges inChanges) {
    // Keys select the guarantees to update, so this runs as a keyed operation.
    return crud("invUpdateGuarantee", "Guarantee", inGnteGkeys, inChanges);
  }

  /** The flex field's labels, at the scope, in the group of fields. */
  public FieldChanges configureFlexFieldChanges(String inFieldId, String inShortName, String inLongName, Object inScopeKey, String inGroup) {
    FieldChanges changes = new FieldChanges();
    // The field settings are addressed by metafield id strings.
    changes.setFieldChange(MetafieldIdFactory.valueOf("mfdoId"), inFieldId);
    changes.setFieldChange(MetafieldIdFactory.valueOf("mfdoShortName"), inShortName);
    changes.setFieldChange(MetafieldIdFactory.valueOf("mfdoLongName"), inLongName);
    changes.setFieldChange(MetafieldIdFactory.valueOf("mfdoScopeGkey"), inScopeKey);
    changes.setFieldChange(MetafieldIdFactory.valueOf("mfdoGroupId"), inGroup);
    return changes;
  }

  /** Deletes the field settings of the flex field. */
  public void purgeFlexFieldsById(String inFieldId) {
    // Deletes every field-setting row with the id; none found is no error.
    for (Object mf : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("DbMetafield")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("mfdoId"), inFieldId)))) {
      _hibernateApi.delete(mf);
    }
  }

  public String getEntityExtractFlexFieldXmlFromClassPath() {
    return loadFileAsStringFromClasspath("EntityUpdateExtractFlexField.xml");
  }

  public String getXmlFromSpecifiedPath(String inDir, String inFileName) {
    // Joins directory and file name with "/".
    return TestFileUtils.getFileContentsAsString(inDir + "/" + inFileName);
  }

  /** Fails unless the XML is valid against the schema of the name on the class path. */
  public void assertXmlValidationSuccess(String inXml, String inXsdName) {
    // The schema is found through the thread's context class loader.
    URL xsd = Thread.currentThread().getContextClassLoader().getResource(inXsdName);
    assertNotNull("no schema " + inXsdName + " on the class path", xsd);
    try {
      // Any exception, from a parse or a validation error alike, fails the test with the
      // exception's text.
      SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator().validate(new StreamSource(new StringReader(inXml)));
    } catch (Exception e) {
      fail("not valid against " + inXsdName + ": " + e);
    }
  }

  /** A new instance of the class with each String, number, Boolean and Date property set. */
  public <T> T createAndFill(Class<T> inClass) throws Exception {
    // The class needs an accessible no-argument constructor.
    T bean = inClass.newInstance();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(inClass).getPropertyDescriptors()) {
      Object value = sampleValue(pd.getPropertyType());
      // Read-only properties and properties of unlisted types are skipped, so getClass is never
      // written.
      if (pd.getWriteMethod() != null && value != null) {
        pd.getWriteMethod().invoke(bean, value);
      }
    }
    return bean;
  }

  private static Object sampleValue(Class inType) {
    if (inType == String.class) {
      return "1";
    }
    if (inType == Long.class || inType == long.class) {
      return 1L;
    }
    if (inType == Double.class || inType == double.class) {
      return 1.0;
    }
    if (inType == Integer.class || inType == int.class) {
      return 1;
    }
    if (inType == Boolean.class || inType == boolean.class) {
      return Boolean.TRUE;
    }
    // Any other type gives null, which tells createAndFill to skip the property.
    return inType == Date.class ? new Date() : null;
  }

  // purge

  /** A day before the cutoff of the days to retain in force. */
  public Date getValidDateForPurging(LongConfig inDaysToRetain) {
    // The L suffixes keep the arithmetic in long: for 30 days to retain, 86,400,000 ms times 31 is
    // 2,678,400,000, more than an int holds.
    return new Date(System.currentTimeMillis() - 24L * 60L * 60L * 1000L * (inDaysToRetain.getValue(user()) + 1L));
  }

  /** Runs the module's purge queries at complex CPX11, deleting what each finds. */
  public void invokePurgeBean() {
    // Queries are built for the test user at CPX11 and the current time.
    final UserContext uc = getTestUserContextAtCpx11();
    sessionForCpx11().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        for (PurgeQuery query : new InventoryPurgeManager().getPurgeQueries(uc, System.currentTimeMillis()).values()) {
          // Every entity each query finds is deleted in the same unit of work.
          for (Object entity : _hibernateApi.findEntitiesByDomainQuery(query.getDomainQuery())) {
            _hibernateApi.delete(entity);
          }
        }
      }
    }).throwIfError();
  }

  /** Purges the entities of the class whose field has one of the values. */
  public void invokePurgeBean(UserContext inUserContext, final Class inClass, final MetafieldId inField, final Serializable[] inValues) {
    new PersistenceTemplate(inUserContext).invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        // The entity name is the class's simple name; matching uses the field and the values with
        // an in predicate.
        for (Object entity : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inClass.getSimpleName())
            .addDqPredicate(PredicateFactory.in(inField, (Object[]) inValues)))) {
          _hibernateApi.delete(entity);
        }
      }
    }).throwIfError();
  }

  /** Sets the time column of the row of the table. */
  public void updateTimeStampColumn(String inTable, String inColumn, Serializable inGkey, Timestamp inTime) {
    // Values are bound as parameters; the table and column names are placed into the SQL text, and
    // the row is picked by its gkey column.
    getJdbc().update("update " + inTable + " set " + inColumn + " = ? where gkey = ?", new Object[]{inTime, inGkey});
  }

  public void verifyQueryText(DomainQuery inActual, DomainQuery inExpected) {
    // The two queries are compared by their toString output.
    assertEquals(inExpected.toString(), inActual.toString());
  }

  // extensions and the rest

  /** The Groovy class of the id with the script, as a digital asset. */
  public void findOrCreateGroovyInDatabase(final String inId, final String inScript) {
    sessionForYard1111().invokeRunnable(new PersistenceTemplate.BizRunnable() {
      public void run() {
        // Saved only when no Groovy class with the id exists; the script's bytes come from the
        // platform's default charset.
        if (DigitalAsset.findGroovyClass(inId) == null) {
          _hibernateApi.save(DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inId, inId, inScript.getBytes()));
        }
      }
    }).throwIfError();
  }

  /** The stand-in persistence keeps no statistics. */
  public void enableStatistics() {
  }

  /** The stand-in host has no event bus to connect the carrier visibility to. */
  protected void setCarrierVisibilityEventBusComponent() {
  }

  /**
   * Does nothing, like the setter above.
   */
  protected void disableCarrierVisibilityEventBusComponent() {
  }
}
