/*
 * Tests stowplan posting of container units against vessel and barge visits. Each test builds unit
 * input as FieldChanges and then posts it in one of two ways: it converts the input to a stowplan
 * XML document and hands it to the stowPoster bean under the EDI_STOW data source, or it sends it
 * as an "invEnterStowplan" business request under a user context. Most tests first purge their
 * container and visit ids. They then open a thread-bound Hibernate session with a startHibernateAt
 * call, which endHibernate closes. Some tests change complex settings and restore only some of
 * them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.StowplanTransactionDocument;
import com.talbero.argo.StowplanTransactionsDocument;
import com.talbero.argo.Temperature;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipSerialRange;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.security.BizGroup;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.provider.IConfigValueProvider;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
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
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.TemperatureUnit;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.util.StowplanXmlObjectCreator;
import com.talbero.inventory.util.UiStowplanAccessor;
import com.talbero.security.business.user.SecRole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests for stowplan posting.
 *
 */
public class StowplanSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

  /**
   * Takes the JUnit test name and passes it to the base test case, which uses it to pick the test
   * method to run.
   */
  public StowplanSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Builds a JUnit 3 suite by reflection from every public no-argument method of this class whose
   * name starts with "test".
   */
  public static Test suite() {
    return new TestSuite(StowplanSaTestSuite.class);
  }

  /**
   * Runs before every test. The base setup runs first so that the session helpers used below are
   * ready.
   */
  protected void setUp() throws Exception {
    super.setUp();
    // The framework logs at WARN and this class at INFO, so the output of these tests is not
    // buried under framework detail.
    LogUtils.setFrameworkLogLevel(Level.WARN);
    LogUtils.setLogLevel(this.getClass(), Level.INFO);
    // Equipment types and routing points are created in complex 11 and again in complex 21, each
    // in its own session that is closed right away. The types and ports later looked up by id,
    // such as "2200", then exist in both complexes before any test starts.
    startHibernateAtCpx11();
    createEquipmentTypesAndRoutingPoints();
    endHibernate();
    startHibernateAtCpx21();
    createEquipmentTypesAndRoutingPoints();
    endHibernate();
  }

  /**
   * Posts one stowplan against the first of three grouped barge visits while plan visibility is
   * on. It expects the unit to get a facility visit at each of the three facilities and the two
   * other visits to be audited. It then reposts with a new slot and expects the audits to record
   * position updates instead of creations.
   */
  public void testCarrierVisbilityStowplanWithModifiedPos() {
    final String ctrId = ArgoTestUtil.getUniqueId("PA3U");
    final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
    final String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);
    final String visit3 = ArgoTestUtil.getUniqueId("PAD", 5);
    final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
    final String lineId = "JASON";
    final String stowPos = "123456";

    // There is one PersistenceTemplate per user context: the complex and three yards. Each invoke
    // runs its callback in a transaction of its own and returns the messages that the transaction
    // collected.
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

    // First Purge
    MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The container and all three generated visit ids are purged in a single complex-scope
        // transaction before anything is created.
        purgeUnitsByEqId(ctrId, getCpx11());
        purgeAllVisits(ContextHelper.getThreadComplex(), visit1);
        purgeAllVisits(ContextHelper.getThreadComplex(), visit2);
        purgeAllVisits(ContextHelper.getThreadComplex(), visit3);
      }
    });
    assertTrueResponseSuccess(mc);

    // Set the visibility setting at complex level.
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // This setting value is committed in its own transaction, before the visits exist. The
        // last callback of the test sets it back to "NONE".
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
      }
    });
    assertTrueResponseSuccess(mc);

    // Group of visits to be shared across the ptYard1 transaction and within
    // callbacks in the ptCpx transaction.
    final Long[] vvGkeyFcy1 = new Long[1];
    // Anonymous callbacks can only capture final locals. Each array reference is final, while its
    // single slot is written inside one callback and read in later ones.
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];

    // This list holds only the keys of the second and third visits, not the visit the stowplan is
    // posted to. Each audit row checked later must name one of these two as its affected visit.
    final List<Long> cvGkeys = new ArrayList<Long>(2);

    // Create the 3 vessel visits in ptYard1.
    mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // All three barge visits use the same vessel id but belong to facilities 111, 112 and 113.
        // They are created in one transaction under yard 1111's context.
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit2, vesselId);
        cvGkeys.add(vvGkeyFcy2[0]);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit3, vesselId);
        cvGkeys.add(vvGkeyFcy3[0]);
      }
    });
    assertTrueResponseSuccess(mc);

    // Group the 3 vessels in the Vessel Group.
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        // The visits are chained in the order first, then second after the first, then third after
        // the second. This makes one group of three, and posting to the first visit is expected to
        // reach the other two.
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
      }
    });
    assertTrueResponseSuccess(mc);

    // Holds the key of the first facility visit in the unit's set, so a later transaction can
    // reload it without the earlier session.
    final Serializable[] ufvGkey1 = { null };
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        String currentPort = getFcy111().getFcyRoutingPoint().getPointId();
        // The port of loading is "HJH". The port of discharge is facility 111's own routing point,
        // the same pattern that getBasicFieldChanges callers use throughout this suite.
        FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

        try {
          // A null pin number is expected here, because this line operator does not have the pin
          // flags that testSimpleStowplanPostingWithPinNumber sets.
          Unit unit = postStowplan(changes, new ArrayList());
          assertNotNull(unit);
          String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
          assertNull(rtgPinNbr);
          UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
          assertNotNull(ufv);
          ufvGkey1[0] = ufv.getUfvGkey();
        } catch (BizViolation bv) {
          // BizViolation is checked and doInTransaction declares nothing, so it is caught here and
          // turned into a test failure.
          failOnException("", bv);
        }
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
        assertNotNull(ufv);
        // Starting from the reloaded visit, the live-only lookup must find a visit at facility 112
        // and at facility 113, and each must hold the posted slot "123456" as its last known
        // position.
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        assertEquals(stowPos, ufv.getUfvLastKnownPosition().getPosSlot());
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);
        assertEquals(stowPos, ufv.getUfvLastKnownPosition().getPosSlot());

        Unit unit = reloadUnitById(ctrId);
        // A count of 3 is one facility visit per grouped facility. A second unit for the same
        // container would show up as a different count or reload.
        assertEquals(3, unit.getUnitUfvSet().size());

        CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

        // The audits are filtered on three things: the primary visit id of the first barge, the
        // EDI_STOW trigger and the UFV_CREATED result. The expected 2 rows are one per other visit
        // in the group, and the loop checks each row's affected visit against cvGkeys.
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit");
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()));
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.EDI_STOW));
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_RESULT, CarrierInventoryAuditResultEnum.UFV_CREATED));

        List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);

        assertNotNull(cvInvAudits);
        assertEquals(2, cvInvAudits.size());

        for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
          assertSame(CarrierInventoryAuditTriggerEnum.EDI_STOW, inventoryAudit.getCiaTrigger());
          assertSame(CarrierInventoryAuditResultEnum.UFV_CREATED, inventoryAudit.getCiaResult());
          assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
        }
      }
    });
    assertTrueResponseSuccess(mc);



    // This posts the same container to the same first visit again, with only the slot changed to
    // "XXX". It is expected to update the existing facility visits rather than create new ones.
    final String modifiedStowPos = "XXX";
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        String currentPort = getFcy111().getFcyRoutingPoint().getPointId();
        FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, modifiedStowPos, "HJH", currentPort);

        try {
          Unit unit = postStowplan(changes, new ArrayList());
          assertNotNull(unit);
          String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
          assertNull(rtgPinNbr);
          UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
          assertNotNull(ufv);
          ufvGkey1[0] = ufv.getUfvGkey();
        } catch (BizViolation bv) {
          failOnException("", bv);
        }
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
        assertNotNull(ufv);
        // This time the visit at the posting facility is also checked for the new slot, before the
        // other two facilities are checked.
        assertEquals(modifiedStowPos, ufv.getUfvLastKnownPosition().getPosSlot());
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        assertEquals(modifiedStowPos, ufv.getUfvLastKnownPosition().getPosSlot());
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);
        assertEquals(modifiedStowPos, ufv.getUfvLastKnownPosition().getPosSlot());

        Unit unit = reloadUnitById(ctrId);
        // There are still 3 facility visits, so the repost added none.
        assertEquals(3, unit.getUnitUfvSet().size());

        CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

        DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit");
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()));
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.EDI_STOW));
        // Filtering on UFV_POSITION_UPDATED keeps out the two UFV_CREATED rows from the first
        // posting. Again 2 rows are expected, one per other visit in the group.
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_RESULT, CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED));

        List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);

        assertNotNull(cvInvAudits);
        assertEquals(2, cvInvAudits.size());

        for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
          assertSame(CarrierInventoryAuditTriggerEnum.EDI_STOW, inventoryAudit.getCiaTrigger());
          assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
          assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
        }
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Sets plan visibility back to "NONE" so that later tests in the suite run without
        // cross-facility copies.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "NONE");
      }
    });
  }

  /**
   * Looks up the Spring bean named "carrierVisibilityManager" through Roastery and casts it to
   * CarrierVisibilityManager.
   */
  private CarrierVisibilityManager getCvM() {
    return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
  }

  /**
   * Posts one empty container through the EDI path and checks that a unit with a facility visit
   * comes back and that no pin number is generated.
   */
  public void testSimpleStowplanPosting() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    // The container and visit ids are fixed. They are purged before the visit is created, so the
    // test can run again against a database that still holds data from earlier runs.
    String ctrId = "SSPU1234001";
    String cvId = "SSP";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    // The visit is created with line JASON, and the same line is given to the unit, so the line
    // matches the vessel.
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // Routing's pin number should be empty because line operater doesn't have pin number flag set.
      String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
      assertNull(rtgPinNbr);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  /**
   * Same as the simple posting, but with line JACK. Its operator is flagged to use and generate
   * pin numbers, so the unit's routing must come back with a pin.
   */
  public void testSimpleStowplanPostingWithPinNumber() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "SSPU1234001";
    String cvId = "SSP";
    String lineId = "JACK";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // Both flags are set on the visit's operator inside the same open session, before posting. The
    // poster therefore reads the updated operator when it builds the routing.
    cv.getCvOperator().setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
    cv.getCvOperator().setFieldValue(ArgoRefField.LINEOP_GEN_PIN_NBR, Boolean.TRUE);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
      assertNotNull(rtgPinNbr);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  // Try stowplan posting with stow position containing leading zero
  public void testBaplieStowPosWithLeadingZero() {
    // Posts a seven-character slot with two leading zeros through the EDI path and checks how the
    // stored slot is normalised.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BSPU1234001";
    String cvId = "BSP";
    String lineId = "JASON";
    // Worked example: the posted "0012345" has 7 characters. The expected stored slot "012345" has
    // 6, so exactly one leading zero is dropped and the last leading zero stays.
    String stowposWithNoLeadingZero = "012345";
    String stowposWithLeadingZeros = "0012345";

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowposWithLeadingZeros, "HJH", currentPort);


    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // findCurrentPosition reads the unit's present position. Right after posting, that is its
      // slot on the inbound vessel.
      assertEquals(stowposWithNoLeadingZero, unit.findCurrentPosition().getPosSlot());

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  // Try ui stowplan posting with stow position containing leading zero
  public void testUiStowplanStowPosWithLeadingZero() {
    // Sends an eight-character slot with leading zeros, "00012345", through the UI stowplan
    // request instead of the EDI poster, and expects the request to be rejected.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "USPU1234001";
    String cvId = "USP";
    String lineId = "JASON";
    String stowposWithNoLeadingZero = "012345";
    String stowposWithLeadingZeros = "00012345";

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowposWithLeadingZeros, "HJH", currentPort);
    // The test session is closed before the request is sent, so executeBizRequest opens its own
    // session under yard 1111's user context and sees the committed visit.
    endHibernate();
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crudOperation);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
    // The UI path is expected to reject this slot, while the EDI path in the test above stores a
    // trimmed form of a similar value.
    assertTrue(response.hasRequestFailed());
  }

  // Try stowplan posting with invalid stow position
  public void testBaplieWithInvalidStowPos() {
    // Posts the slot "12.1" through the EDI path and expects it to be kept exactly as given, with
    // no validation error.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BISU1234001";
    String cvId = "BIS";
    String lineId = "JASON";
    String invalidStowPos = "12.1";

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, invalidStowPos, "HJH", currentPort);


    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // The stored slot must equal the raw input, so EDI posting applies no format check that
      // rejects a dot in the slot.
      assertEquals(invalidStowPos, unit.findCurrentPosition().getPosSlot());

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  // Try ui stowplan posting with invalid stow position
  public void testUiStowplanWithInvalidStowPos() {
    // Sends the same "12.1" slot through the UI stowplan request. Unlike the EDI path, this
    // request is expected to fail.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "UISU1234001";
    String cvId = "UIS";
    String lineId = "JASON";
    String invalidStowPos = "12.1";

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, invalidStowPos, "HJH", currentPort);

    endHibernate();
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crudOperation);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
    // The request must report failure. The test does not check which message caused it.
    assertTrue(response.hasRequestFailed());
  }

  public void testBaplieOfAdvisedUnitBySameIbCv() {
    // The unit is posted once and then reposted to the same inbound visit with only the slot
    // changed. The test expects the existing advised unit to take the new slot.
    startHibernateAtYard1111();
    // The category settings are set inside this test's session and stay in effect for the rest of
    // it. Equipment category is off, and the export-to-category setting is "ALL".
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BASU1234001";
    String cvId = "BAS";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    String changedStowPos = "999999";
    // This guard keeps the test meaningful: if the two slots were equal, the slot check after the
    // repost would prove nothing.
    assertFalse("let updated stow position be different from the initial stow pos", stowPos.equals(changedStowPos));

    try {
      List warnings = new ArrayList();
      // The same FieldChanges object is reused, so the container, visit, line and ports are
      // identical. Only the arrive slot differs between the two postings.
      changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, changedStowPos);
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      assertEquals(changedStowPos, unit.findCurrentPosition().getPosSlot());
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  /**
   * Posts a unit, makes it active on the arrived visit, and then reposts it to the same visit with
   * a new slot and a port of discharge elsewhere. The test expects the unit to be updated in place
   * and recategorised.
   */
  public void testBaplieOfActiveUnitBySameIbCv() {
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BCSU1234001";
    String cvId = "BCS";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    String changedStowPos = "999999";
    assertFalse("let updated stow position be different from the initial stow pos", stowPos.equals(changedStowPos));


    try {
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The visit has to be skipped to INBOUND first, so that the transition to ARRIVED can move
      // the visit and the units on board. This leaves the posted unit active on the vessel before
      // the repost.
      cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, null, false);
      List warnings = new ArrayList();
      changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, changedStowPos);
      // "ADL" replaces the current facility's port as the port of discharge. With that change, the
      // test expects the category to become THROUGH.
      changes.setFieldChange(UnitField.UNIT_POD_ID, "ADL");
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // One facility visit means the repost updated the active unit's visit and did not open a
      // second one.
      assertEquals(1, unit.getUnitUfvSet().size());
      assertEquals(changedStowPos, unit.findCurrentPosition().getPosSlot());
      assertEquals(UnitCategoryEnum.THROUGH, unit.getUnitCategory());
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }


  /**
   * Puts the visit in the INBOUND phase and sends the stowplan through the UI request path,
   * running the same request twice.
   */
  public void testUiStowplanOfActiveUnit() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "UCSU1234001";
    String cvId = "UCS";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // The visit is moved to INBOUND while the test session is still open. The request that follows
    // then sees that phase once the session is closed and committed.
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    endHibernate();
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
    // The second call processes the same request object again, and its response replaces the one
    // stored from executeBizRequest.
    response = CrudDelegate.processBizRequest(request);
    String changedStowPos = "123456";
    changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, changedStowPos);

  }



  /**
   * Posts a container to one inbound visit, then posts it again to a second visit. The test
   * expects the second posting to be accepted as a separate advised unit.
   */
  public void testBaplieOfActiveUnitByDiffIbCv() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BCDU1234001";
    String cvId1 = "BCD1";
    String cvId2 = "BCD2";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    // First purge both the visits.
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId1);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId2);

    CarrierVisit cv1 = createTestVesselVisit(cvId1, lineId);
    // The first visit is moved to INBOUND before posting, so the unit created by the first posting
    // belongs to a visit that is already inbound.
    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
    FieldChanges changes = getBasicFieldChanges(cv1, ctrId, lineId, stowPos, "HJH", currentPort);
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    CarrierVisit cv2 = createTestVesselVisit(cvId2, lineId);
    try {
      List warnings = new ArrayList();
      // The input is rebuilt for the second visit, so the declared inbound visit id, visit key and
      // vessel key all point to that visit.
      changes = getBasicFieldChanges(cv2, ctrId, lineId, stowPos, "HJH", currentPort);
      Unit unit = postStowplan(changes, warnings);
      // A violation here fails the test with the message given in the catch block, so rejecting
      // the second visit counts as a failure.
      assertEquals(UnitVisitStateEnum.ADVISED, unit.getUnitVisitState());
    } catch (BizViolation bv) {
      failOnException("Baplie should accept the posting and create an advised unit", bv);
    }
    endHibernate();
  }


  /**
   * Advises the same container on two visits and then arrives the visits in reverse order. The
   * test expects only the unit on the visit that arrived first to become active.
   */
  public void testBaplieOfAdvisedUnitByDiffIbCv() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BADU1234001";
    String cvId1 = "BAD1";
    String cvId2 = "BAD2";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    // First purge both the visits.
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId1);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId2);

    CarrierVisit cv1 = createTestVesselVisit(cvId1, lineId);
    FieldChanges changes = getBasicFieldChanges(cv1, ctrId, lineId, stowPos, "HJH", currentPort);
    Unit unit1 = null;
    Unit unit2 = null;
    try {
      List warnings = new ArrayList();
      unit1 = postStowplan(changes, warnings);
      assertNotNull(unit1);
      // Before either visit has arrived, the unit posted on the first visit is expected to be
      // ADVISED.
      assertEquals(unit1.getUnitVisitState(), UnitVisitStateEnum.ADVISED);
      UnitFacilityVisit ufv = unit1.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    CarrierVisit cv2 = createTestVesselVisit(cvId2, lineId);
    try {
      List warnings = new ArrayList();
      changes = getBasicFieldChanges(cv2, ctrId, lineId, stowPos, "HJH", currentPort);
      // The second posting for the same container is made against the second visit. The test keeps
      // this unit in its own variable so the state of each unit can be checked at the end.
      unit2 = postStowplan(changes, warnings);
      assertNotNull(unit2);
      UnitFacilityVisit ufv = unit2.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }


    try {
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The second visit is moved to INBOUND and then ARRIVED first, which should make its unit
      // active.
      cv2.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv2, null, false);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    try {
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The first visit arrives after that. A violation here is only logged, not failed, because
      // the check that follows is about unit states, not whether this arrival succeeds.
      cv1.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv1, null, false);
    } catch (BizViolation bv) {
      LOGGER.error(bv);
    }
    // Both units are objects held from the same open session, so their states reflect the two
    // transitions just run, without a reload.
    assertEquals("Since cv2 arrived first, unit2 is expected to be active. Wrong Unit state", UnitVisitStateEnum.ACTIVE, unit2.getUnitVisitState());
    assertEquals("Since cv1 arrived later to cv2, unit1 is expected to be advised(?). Wrong Unit state", UnitVisitStateEnum.ADVISED, unit1.getUnitVisitState());

    endHibernate();
  }


  /**
   * Posts a stowplan for a container that has been discharged to the yard and bundled as payload
   * onto another unit. The test accepts either an advised unit or the already-in-complex
   * violation.
   */
  public void testBaplieOfBundledCtrInYard() {
    final String ctrId1 = "FLAT0001001";
    final String ctrId2 = "FLAT0002001";
    final String cvId = "FLATCV";
    final String lineId = "JASON";
    final String stowPos = "123456";

    // The purge runs in a separate committed transaction before the manual session below opens, so
    // the creations that follow do not meet leftover units or visits.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Complex complex = ContextHelper.getThreadComplex();
        // First purge the units and the visit.
        purgeUnitsByEqId(ctrId1, complex);
        purgeUnitsByEqId(ctrId2, complex);
        purgeAllVisits(complex, cvId);
      }
    });


    startHibernateAtYard1111();
    final CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    final Serializable cvGkey = cv.getCvGkey();
    final Serializable unit1Gkey;
    final Serializable unit2Gkey;
    try {
      // Both containers use type "26P4", and both units are stowplanned into the same slot on the
      // same visit.
      Container ctr1 = findOrCreateTestContainer(ctrId1, "26P4");
      Unit unit1 = makeStowplanUnit(cv, ctr1, stowPos, null);
      unit1.updateFreightKind(FreightKindEnum.MTY);
      unit1Gkey = unit1.getUnitGkey();
      Container ctr2 = findOrCreateTestContainer(ctrId2, "26P4");
      Unit unit2 = makeStowplanUnit(cv, ctr2, stowPos, null);
      unit2.updateFreightKind(FreightKindEnum.MTY);
      unit2Gkey = unit2.getUnitGkey();
    } catch (BizViolation bv) {
      failOnException("", bv);
      // The return is needed so that the compiler sees the final key variables as definitely
      // assigned on every path that reaches the code below.
      return;
    }
    endHibernate();

    // Arrival and discharge run in one callback transaction. doInTransaction declares no checked
    // exceptions, so the violation is wrapped as a BizFailure, and the messages are asserted
    // error-free afterwards.
    MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv = reloadCv(cvGkey);
        Unit unit1 = reloadUnit(unit1Gkey);
        Unit unit2 = reloadUnit(unit2Gkey);
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
        try {
          cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, null, false);
          // Each unit is discharged from its facility visit that is active at that moment, onto
          // the yard. This happens after the visit arrived in the line above.
          getMngr().dischargeUnitFromInboundVisit(unit1.getUnitActiveUfvNowActive(), cv.getCvCvd(), null, null, null);
          getMngr().dischargeUnitFromInboundVisit(unit2.getUnitActiveUfvNowActive(), cv.getCvCvd(), null, null, null);
        } catch (BizViolation bv) {
          throw BizFailure.wrap(bv);
        }
      }
    });
    assertFalse(msgs.toString(), msgs.hasError());

    startHibernateAtYard1111();
    Unit unit1 = reloadUnit(unit1Gkey);
    assertEquals(UnitVisitStateEnum.ACTIVE, unit1.getUnitVisitState());
    UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
    // S40_YARD confirms the discharge placed the first unit in the yard, which the bundling step
    // needs.
    assertEquals(UfvTransitStateEnum.S40_YARD, ufv1.getUfvTransitState());
    endHibernate();

    msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Unit unit1 = reloadUnit(unit1Gkey);

        Unit unit2 = reloadUnit(unit2Gkey);

        try {
          // The second unit's primary equipment is attached to the first unit in the PAYLOAD role.
          // The second unit itself stays ACTIVE, which the check below confirms.
          unit1.attachEquipment(unit2.getPrimaryEq(), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation bv) {
          throw BizFailure.wrap(bv);
        }
      }
    });
    assertFalse(msgs.toString(), msgs.hasError());

    startHibernateAtYard1111();
    Unit unit11 = reloadUnit(unit1Gkey);
    Unit unit2 = reloadUnit(unit2Gkey);
    assertEquals(UnitVisitStateEnum.ACTIVE, unit2.getUnitVisitState());

    Equipment ctr2 = unit2.getUnitPrimaryUe().getUeEquipment();
    boolean attached = false;
    // The loop scans every equipment link of the first unit. It sets the flag only when a PAYLOAD
    // link points at the second container.
    for (Iterator iterator = unit11.getUnitUeSet().iterator(); iterator.hasNext(); ) {
      UnitEquipment ue = (UnitEquipment) iterator.next();
      if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
        Equipment bundledEq = ue.getUeEquipment();
        if (ctr2.equals(bundledEq)) {
          attached = true;
        }
      }
    }
    assertTrue("bundle failed, expected ctr2 to be attached to unit1 as a PAYLOAD", attached);
    endHibernate();

    startHibernateAtYard1111();
    CarrierVisit cv4 = reloadCv(cvGkey);
    try {
      List warnings = new ArrayList();
      String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
      // The posting is for the bundled second container, on the visit it was already discharged
      // from.
      FieldChanges changes = getBasicFieldChanges(cv4, ctrId2, lineId, stowPos, "HJH", currentPort);
      Unit unit = postStowplan(changes, warnings);
      assertEquals(UnitVisitStateEnum.ADVISED, unit.getUnitVisitState());
    } catch (BizViolation bv) {
      // The catch accepts only the already-in-complex key. Any other violation fails the
      // assertion.
      assertException(bv, InventoryPropertyKeys.STOWPLAN__UNIT_ALREADY_IN_COMPLEX);
    }
    endHibernate();
  }


  /**
   * Takes a container through stowplan, arrival, discharge, routing to an outbound visit, loading
   * and departure. It then checks that reposting to the old inbound visit is refused, while
   * posting to a new visit is accepted.
   */
  public void testBaplieOfDepartedUnit() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BDUS1234001";
    String cvId1 = "BDUS1";
    String cvId2 = "BDUS2";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    // First purge both the visits.
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId1);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId2);


    CarrierVisit cv1 = createTestVesselVisit(cvId1, lineId);

    try {
      Container ctr = findOrCreateTestContainer(ctrId, "2200");
      Unit unit = makeStowplanUnit(cv1, ctr, stowPos, null);
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      cv1.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv1, null, false);
      // The unit is discharged from the arrived first visit to the yard, so it can be routed onto
      // the outbound vessel.
      getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), cv1.getCvCvd(), null, null, null);


      String obCvId = "OBDUSVID";
      // Try to tear down.
      purgeAllVisits(ContextHelper.getThreadComplex(), obCvId);
      CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(facility, obCvId);
      arriveCarrierToFacility(obCv, null);
      // Setting the declared outbound visit must also fill the intended outbound visit on the
      // active facility visit. The two assertions that follow check both.
      getRerouteMngr().updateDeclaredObCv(unit, obCv);
      assertNotNull("no active ufv", unit.getUnitActiveUfvNowActive());
      assertNotNull("intended obCv not set", unit.getUnitActiveUfvNowActive().getUfvIntendedObCv());
      // The unit is moved to a slot on the outbound visit. Departing that visit in the next steps
      // then carries the unit away.
      LocPosition pos = LocPosition.createVesselPosition(obCv, "B343.3", null);
      unit.move(pos);
      // The outbound visit is skipped to COMPLETE, then transitioned to DEPARTED with its units on
      // board, which should leave the unit DEPARTED.
      obCv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, obCv, null, false);
      assertEquals("Unit is in wrong state", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    try {
      List warnings =  new ArrayList();
      FieldChanges changes = getBasicFieldChanges(cv1, ctrId, lineId, stowPos, "HJH", currentPort);
      // Reposting to the original inbound visit must raise the already-in-complex violation.
      // Returning normally reaches fail().
      postStowplan(changes, warnings);
      fail("allows stowplan posting for a container use which is already departed");
    } catch (BizViolation bv)  {
      assertException(bv, InventoryPropertyKeys.STOWPLAN__UNIT_ALREADY_IN_COMPLEX);
    }




    // A brand-new inbound visit for the departed container is expected to be accepted without any
    // violation.
    CarrierVisit cv2 = createTestVesselVisit(cvId2, lineId);
    try {
      List warnings = new ArrayList();
      FieldChanges changes = getBasicFieldChanges(cv2, ctrId, lineId, stowPos, "HJH", currentPort);
      Unit unit = postStowplan(changes, warnings);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }


  /**
   * Test that stowplan posting resolves the unit category from the port of discharge.
   */
  public void testCategoryResolveOfAdvisedUnit() {
      // The category given in the input is overridden from the port of discharge: the current
      // facility's port gives IMPORT, and another port gives THROUGH.
      startHibernateAtYard1111();
      setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
      setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
      Yard yard = ContextHelper.getThreadYard();
      Facility facility = yard.getYrdFacility();
      Complex complex = facility.getFcyComplex();
      String ctrId1 = "CRAU1234001";
      String ctrId2 = "CRAU1234002";
      String cvId1 = "CRAU1";
      String cvId2 = "CRAU2";
      String lineId = "JASON";
      String stowPos = "123456";
      String currentPort = facility.getFcyRoutingPoint().getPointId();

      purgeUnitsByEqId(ctrId1, complex);
      purgeUnitsByEqId(ctrId2, complex);
      purgeAllVisits(ContextHelper.getThreadComplex(), cvId1);


      CarrierVisit cv1 = createTestVesselVisit(cvId1, lineId);
      try {
          List warnings = new ArrayList();
          FieldChanges changes = getBasicFieldChanges(cv1, ctrId1, lineId, stowPos, "HJH", currentPort);
          // THROUGH is supplied while the port of discharge is this facility's own port. The
          // assertion expects the poster to resolve the category to IMPORT anyway.
          changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH);
          Unit unit = postStowplan(changes, warnings);
          assertNotNull(unit);
          UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
          assertNotNull(ufv);
          assertEquals("Failed to resolve category to 'import'", UnitCategoryEnum.IMPORT, unit.getUnitCategory());
      } catch (BizViolation bv) {
          failOnException("", bv);
      }
      try {
          List warnings = new ArrayList();
          String ladingPortId = "ADL";
          // The last argument of getBasicFieldChanges is the port of discharge, so here the unit
          // discharges at "ADL", not at the current port.
          FieldChanges changes = getBasicFieldChanges(cv1, ctrId2, lineId, stowPos, "HJH", ladingPortId);
          changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
          Unit unit = postStowplan(changes, warnings);
          // IMPORT was supplied, but the unit does not discharge here, so THROUGH is expected.
          assertEquals("Failed to resolve category to 'through'", UnitCategoryEnum.THROUGH, unit.getUnitCategory());
      } catch (BizViolation bv) {
          failOnException("", bv);
      }

      endHibernate();
  }


  public void testBaplieOriginalPortOfLoading() {
    // Posts a unit with an original port of loading and then reposts it with a different one. The
    // test checks that the routing takes the new value both times.
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BOPL1234001";
    String cvId = "BOPL";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();
    String opl = "ADL";

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // The visit is INBOUND before the first posting.
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    changes.setFieldChange(UnitField.UNIT_OPL_ID, opl);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
      // A copy of the routing is read, so the assertions below look at the values without touching
      // the unit's own routing.
      Routing routing = unit.getCopyOfRouting();
      assertNotNull("Routing is null", routing);
      assertNotNull("OPL is null. Stowplan posting failed to set OPL", routing.getRtgOPL());
      assertEquals("OPL is set but not the one expected", opl, routing.getRtgOPL().getPointId());
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    // also update opl in the unit
    try {
      String changedOpl = "HJH";
      List warnings = new ArrayList();
      // Only the original port of loading changes on the reused input. The repost must replace
      // "ADL" with "HJH" on the same unit.
      changes.setFieldChange(UnitField.UNIT_OPL_ID, changedOpl);
      Unit unit = postStowplan(changes, warnings);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
      Routing routing = unit.getCopyOfRouting();
      assertNotNull("Routing is null", routing);
      assertNotNull("OPL is null. Stowplan posting failed to set OPL", routing.getRtgOPL());
      assertEquals("OPL is set but not the one expected", changedOpl, routing.getRtgOPL().getPointId());
    } catch(BizViolation bv) {
      failOnException("", bv);
    }

    endHibernate();
  }


  public void testBaplieStowPosUpdateOfOnBoardUnit() {
    // Moves a unit's slot while it is still on board, then discharges it. A repost after discharge
    // must be refused with the already-in-complex violation.
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BSPO1234001";
    String cvId = "BSPO";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    Unit unit = null;
    try {
      List warnings = new ArrayList();
      unit = postStowplan(changes, warnings);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    // Worked example: "099999" has six characters. The assertion expects the arrive slot to keep
    // its leading zero, unlike the seven-character "0012345" case, which loses one.
    String changedStowPos1 = "099999";
    assertFalse("let updated stow position be different from the initial stow pos", stowPos.equals(changedStowPos1));

    try {
      List warnings = new ArrayList();
      changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, changedStowPos1);
      unit = postStowplan(changes, warnings);
      // The unit is still advised on the vessel, so its active facility visit is the one that
      // carries the updated arrive position.
      UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
      assertNotNull("no active ufv found", activeUfv);
      LocPosition arrivePos = activeUfv.getUfvArrivePosition();
      assertEquals("stow position not upadted", changedStowPos1, arrivePos.getPosSlot());
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    try {
      // The visit arrives with a null argument. This puts it in a state from which the unit can be
      // discharged in the next step.
      cv.arriveToFacility(null);
      // After arrival and discharge the unit is in the yard, and a repost with a new slot is
      // expected to be refused. The catch checks only the key STOWPLAN__UNIT_ALREADY_IN_COMPLEX.
      getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), cv.getCvCvd(), null, null, null);
      // A third slot, "009999", different from the second, so the rejected repost cannot be
      // mistaken for a no-op.
      String changedStowPos2 = "009999";
      assertFalse("let updated stow position be different from the initial stow pos", changedStowPos1.equals(changedStowPos2));
      List warnings = new ArrayList();
      changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, changedStowPos2);
      unit = postStowplan(changes, warnings);
      fail("allows stowplan posting for a unit already discharged to the yard");
    } catch (BizViolation bv) {
      assertException(bv, InventoryPropertyKeys.STOWPLAN__UNIT_ALREADY_IN_COMPLEX);
    }
    endHibernate();
  }


  /**
   * Posts a valid unit, then sends a UI request for the same container on another visit, with an
   * unknown line and an invalid port of loading. The test expects both validation messages in the
   * one failed response.
   */
  public void testValidateEncodingsBeforeStowplanPosting() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "VEBS1234001";
    String cvId1 = "VEBS1";
    String cvId2 = "VEBS2";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    // purgeCarrierVisit is used here instead of purgeAllVisits.
    purgeCarrierVisit(cvId1);
    purgeCarrierVisit(cvId2);
    CarrierVisit cv1 = createTestVesselVisit(cvId1, lineId);
    // Only the first visit is moved to INBOUND. The second stays as created and serves as the
    // target of the rejected request.
    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
    CarrierVisit cv2 = createTestVesselVisit(cvId2, lineId);

    FieldChanges changes = getBasicFieldChanges(cv1, ctrId, lineId, stowPos, "HJH", currentPort);
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    String badLine = "UNKNOWN_LINE";
    String invalidPort = "INVALID_PORT";
    // The unknown line goes in the line argument and the invalid port in the port-of-loading
    // argument. The port of discharge is still the valid current port.
    changes = getBasicFieldChanges(cv2, ctrId, badLine, stowPos, invalidPort, currentPort);
    endHibernate();
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
    assertTrue("Update routing should have failed", response.hasRequestFailed());
    // Both keys must be present, so validation reports the bad line and the invalid entry together
    // and does not stop at the first error.
    assertTrue(response.containsMessage(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY));
    assertTrue(response.containsMessage(ArgoPropertyKeys.ENTRY_INVALID));
  }


  public void testStowplanPosterWithInvalidEqtyp() {
    // Removes every trace of equipment type "FF72" and then posts a unit of that type. With type
    // validation on, the poster must refuse the unknown type.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "SPIE1234001";
    String cvId = "SPIE";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();
    String invalidEqtypId = "FF72";


    purgeUnitsByEqId(ctrId, complex);
    // The container is purged before the type, so no remaining equipment still refers to "FF72"
    // when it is removed.
    purgeEquipment(ctrId);
    purgeEqType(invalidEqtypId);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);

    // If the purge left the type in place, it is deleted directly. The session's
    // obsoletable-delete flag is saved, turned off for the delete, and then restored to the saved
    // value.
    EquipType badEqType = EquipType.findEquipType(invalidEqtypId);
    if (badEqType != null) {
      boolean saveState = _hibernateApi.getObsoletableDeleteEnabled();
      _hibernateApi.setObsoletableDeleteEnabled(false);
      _hibernateApi.delete(badEqType);
      _hibernateApi.setObsoletableDeleteEnabled(saveState);
    }
    endHibernate();

    // A new session is opened so that the deletion committed by endHibernate is seen by the lookup
    // the poster makes.
    startHibernateAtYard1111();
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    // Only the type id is replaced. Every other field still comes from the 2200-based defaults.
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, invalidEqtypId);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      fail("allows not-existent equipment type");
    } catch (BizViolation bv) {
      // findOrCreateUnitFromStowplanBean always reports SP_VALIDATE_EQ_TYPE as true, so this EDI
      // posting checks the type and is expected to raise CAN_NOT_FIND_EQUIP_TYPE.
      assertException(bv, InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE);
    }
    endHibernate();

  }


  /**
   * Sends a UI stowplan for a unit whose line and port of loading differ from the vessel's. The
   * request is expected to succeed.
   */
  public void testUiStowplanForChainedExceptions() {
    String ctrId = "USCE1234001";
    String cvId = "USCE1";
    String lineId = "JASON";
    String stowPos = "123456";
    String lineNotShared = "CHAIN";

    //Create the unshared line operator at particular facility in yard level and create the
    // Carrier visit at same facility.
    startHibernateAtYard1111();
    // The "CHAIN" line operator is created and committed in a session of its own, before the visit
    // and unit input are prepared.
    ScopedBizUnit line = LineOperator.findOrCreateLineOperator(lineNotShared);
    endHibernate();

    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(complex, cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    // Use the unshared line operator in the unit
    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineNotShared, stowPos, "HJH", currentPort);
    // The category is set to IMPORT explicitly, although getBasicFieldChanges already sets it.
    changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    // Set a POL which is not shared between CV and unit
    changes.setFieldChange(UnitField.UNIT_POL_ID, "AKL");
    endHibernate();

    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
    // The whole request must succeed: neither the unshared line nor the port of loading "AKL" may
    // fail it.
    assertTrueResponseSuccess(response);

  }


  /**
   * Posts a unit with a line id that no line operator has. The EDI poster must raise
   * UNKNOWN_CONTAINER_OPERATOR_AGENCY.
   */
  public void testLineOperatorDoesnotExist() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "LODE1234001";
    String cvId = "LODE";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // baplie should give an exception for the unknown line operator.
    String unknownLine = "UNKOWNLINE";

    // The visit is created for JASON, while only the unit carries the unknown line id.
    FieldChanges changes = getBasicFieldChanges(cv, ctrId, unknownLine, stowPos, "HJH", currentPort);
    BizViolation violation = null;
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      fail("allows stowplan posting with an unknown line operator");
    } catch (BizViolation bv) {
      assertException(bv, InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY);

    }
    endHibernate();
  }


  /**
   * BAPLIE oog field handling.  Verify that only if it is set, it is set on the unit.
   */
  public void testBaplieOogUpdate() {
    // A unit is posted with an out-of-gauge back dimension of 5 cm. The test checks that both the
    // stored value and the derived out-of-gauge flag are set.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "BOUU1234001";
    String cvId = "BOUU";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();


    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    Long oogBack = new Long(5);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    // Only the back dimension is given. Front, left, right and top stay unset, so the flag must
    // come from this single value.
    changes.setFieldChange(UnitField.UNIT_OOG_BACK_CM, oogBack);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes,  warnings);
      // The session is flushed, so the unit's changes are written to the database before the
      // assertions read them.
      this.flushHibernate();
      assertNotNull(unit.getUnitOogBackCm());
      // getUnitIsOog is a Boolean, and booleanValue() fails with an exception if the poster left
      // it null.
      assertTrue("fails to set internal flag isOog though oogBack is set", unit.getUnitIsOog().booleanValue());
      assertEquals("Incorrect OOG set", oogBack,  unit.getUnitOogBackCm());

    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    endHibernate();
  }


  /**
   * StowPlan Reefer temperature updates
   * 1. Try to update Temperature on non reefer product
   * 2. Update Temperature with Centigrade Unit
   * 3. Update the Temperature on Reefer container with Fahrenheit Unit
   */
  public void testStowplanTempUpdate() {

    // Checks the maximum temperature in three cases: a non-reefer container is rejected, a reefer
    // is stored in Celsius, and a Fahrenheit value is converted to Celsius.
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "STUU1234001";
    String cvId = "STU";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();


    purgeUnitsByEqId(ctrId, complex);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    // The stowplan XML document is built first and its first transaction is edited directly, so a
    // temperature can be added that the FieldChanges input has no field for.
    StowplanTransactionsDocument stowplanDoc = getStowplanXmlObject(changes);
    StowplanTransactionDocument.StowplanTransaction tran = getStowplanTran(stowplanDoc);

    String maxTemp = "20.0";

    try {
      // A maximum temperature of 20.0 °C is put on the default 2200 container. The catch expects
      // the reefer-requirements-not-required key.
      Temperature temp = tran.getEdiContainer().addNewTemperature();
      temp.setMaxTemperature("20.0");
      temp.setMaxTemperatureUnit("c");
      List warnings = new ArrayList();
      Unit unit = postStowplan(stowplanDoc, warnings);
      this.flushHibernate();
    } catch (Exception e) {
      assertException(e, InventoryPropertyKeys.GOODS__REEFER_RQMNTS_NOT_REQUIRED);
    }

    startHibernateAtYard1111();

    String cmdyId = "APA";
    Double cmdyMaxTemp = new Double(5.0);
    // Commodity "APA" gets a maximum temperature of 5.0 and is then named on the unit. Even so,
    // the posted 20.0 °C is expected to be stored as the unit's limit.
    Commodity cmdy = Commodity.findOrCreateCommodity("APA");
    cmdy.updateCmdyTempMax(cmdyMaxTemp);

    EquipType eqtypReefer = EquipType.findEquipType("42R0");

    // The input is switched to reefer type "42R0", with its tare weight, and the document is
    // rebuilt from the changed input. The earlier 2200 document is no longer used.
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtypReefer.getEqtypId());
    changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtypReefer.getEqtypTareWeightKg());
    changes.setFieldChange(UnitField.UNIT_CMDTY, cmdyId);

    stowplanDoc = getStowplanXmlObject(changes);
    tran = getStowplanTran(stowplanDoc);

    try {
      List warnings = new ArrayList();

      //Verify Max Temp Matches with the base Value
      Temperature temp = tran.getEdiContainer().addNewTemperature();
      temp.setMaxTemperature("20.0");
      temp.setMaxTemperatureUnit("c");
      Unit unit = postStowplan(stowplanDoc, warnings);
      assertNotNull(unit);
      GoodsBase goods = unit.ensureGoods();
      assertNotNull(goods);
      ReeferRqmnts rfrRqmnts = goods.getGdsReeferRqmnts();
      assertNotNull(rfrRqmnts);
      // The stored Double is printed with toString, so 20.0 gives "20.0", which matches maxTemp
      // exactly.
      assertEquals("Max temp doesn't match", maxTemp, rfrRqmnts.getRfreqTempLimitMaxC().toString());

    } catch (Exception e) {
      failOnException("", e);
    }

    try {
      List warnings = new ArrayList();
      // The temperature element added in the previous block is reused on the same document. Only
      // its unit changes from "c" to "f", and the document is then posted again.
      Temperature temp = tran.getEdiContainer().getTemperature();
      temp.setMaxTemperature("20.0");
      temp.setMaxTemperatureUnit("f");
      Unit unit = postStowplan(stowplanDoc, warnings);
      assertNotNull(unit);
      GoodsBase goods = unit.ensureGoods();
      assertNotNull(goods);
      ReeferRqmnts rfrRqmnts = goods.getGdsReeferRqmnts();
      assertNotNull(rfrRqmnts);

      Double maxTempD = new Double("20.0");
      assertTrue("Incorrect max temp", !maxTempD.equals(rfrRqmnts.getRfreqTempLimitMaxC()));
      // Worked example: 20 °F converts to (20 − 32) × 5 ⁄ 9, about −6.67 °C. The stored limit must
      // equal this converted value exactly, not 20.0.
      double correctTempC = com.talbero.framework.util.unit.UnitUtils.convertTo(maxTempD, TemperatureUnit.F, TemperatureUnit.C);
      assertTrue("Temp not converted from F to C",
                 correctTempC == rfrRqmnts.getRfreqTempLimitMaxC().doubleValue());

    } catch (Exception e) {
      failOnException("", e);
    }
    endHibernate();
  }

  /**
   * Posts a reefer container whose number lies in a serial range marked FANTAINER, and checks that
   * the container takes that reefer type.
   */
  public void testStowplanReeferType() {
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "ITLU1234001";
    String cvId = "STU";
    String lineId = "JASON";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();


    purgeUnitsByEqId(ctrId, complex);
    // The flush sends the unit purge to the database before the container itself is purged.
    flushHibernate();
    InventoryTestUtils.purgeEquipment(ctrId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // Worked example: the range runs from 1234000 to 1234005 with prefix "ITLU", so "ITLU1234001"
    // falls inside it, one number above the start.
    EquipSerialRange eqsr = EquipSerialRange.findOrCreateEquipSerialRange("ITLU", "1234000", "1234005");
    eqsr.setFieldValue(ArgoRefField.EQSRLRNG_RFR_TYPE, EquipRfrTypeEnum.FANTAINER);
    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    EquipType eqtypReefer = EquipType.findEquipType("42R0");
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtypReefer.getEqtypId());
    StowplanTransactionsDocument stowplanDoc = getStowplanXmlObject(changes);
    StowplanTransactionDocument.StowplanTransaction tran = getStowplanTran(stowplanDoc);
    String maxTemp = "20.0";

    try {
      Temperature temp = tran.getEdiContainer().addNewTemperature();
      temp.setMaxTemperature("20.0");
      temp.setMaxTemperatureUnit("c");
      List warnings = new ArrayList();
      Unit unit = postStowplan(stowplanDoc, warnings);
      // The unit's equipment is cast to Container, because the reefer type is read through the
      // Container accessor.
      Container ctr = (Container) unit.getUnitEquipment();
      assertEquals(EquipRfrTypeEnum.FANTAINER, ctr.getEqRfrType());
      this.flushHibernate();
    } catch (Exception e) {
      failOnException("Reefer type Update failed: ", e);
    }
  }

  /**
   * Creates the same vessel visit at two facilities of one complex, departed from the first and
   * arrived at the second. Posting without a declared inbound visit must fail on phase, while
   * posting with one succeeds.
   */
  public void testStowPlanForMultiFacilities()
  {
    startHibernateAtYard1111();

    Facility fcy1 = ContextHelper.getThreadFacility();
    Facility fcy2 = Facility.findFacility("FCY112");
    final Complex complex = fcy1.getFcyComplex();

    final String ctrId = "STUU1234009";
    final String cvId = "STUD";

    purgeUnitsByEqId(ctrId, complex);

    // Visits left over from earlier runs at either facility are first set to CANCELED, then all
    // visits with this id are purged from the complex.
    CarrierVisit cv = CarrierVisit.findVesselVisit(fcy1, cvId);
    if (cv != null)
    {
      cv.setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
    }
    cv = CarrierVisit.findVesselVisit(fcy2, cvId);
    if (cv != null)
    {
      cv.setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
    }

    purgeAllVisits(complex, cvId);
    this.endHibernate();

    // Create the vessel visit at yard 1 and depart it.
    this.startHibernateAtYard1111();
    final String lineId = "JASON";
    final String vesName = cvId + " Name";
    // The lloyds id, the voyages and the call sign are shared by both visits, so the two
    // facilities see the same vessel.
    final String lloydsId = "S" + new BaseArgoTestCase.LloydsIdProvider().getNextLloydsId();
    final String ibVoy = "1";
    final String obVoy = "1";
    final String callSign = cvId + "_R";
    final String rP006 = "LYT";
    RoutingPoint intermediate1 = RoutingPoint.resolveRoutingPointFromPortCode(rP006);

    fcy1 = ContextHelper.getThreadFacility();
    String currentPort = fcy1.getFcyRoutingPoint().getPointId();
    CarrierVisit cv1 = getVvFinder().createTestVesselVisit(fcy1, cvId, cvId, lineId, cvId, cvId,
            vesName, lloydsId, callSign, ibVoy, obVoy, null);
    // Both visits get the same four-call itinerary: "HJH", the current port, "LYT" and "ADL". Only
    // the facility-specific call changes between the two visits.
    cv1.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
    cv1.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
    cv1.getCvCvd().getCvdItinerary().addCarrierCall(rP006, "1", "A", new String[]{"NYC", "BOS"});
    cv1.getCvCvd().getCvdItinerary().addCarrierCall("ADL", "1", "A", new String[]{"NYC", "BOS"});
    // The first visit names FCY112 as its next facility and is skipped straight to DEPARTED. The
    // second visit at FCY112 then represents the same vessel arriving there.
    cv1.setCvNextFacility(Facility.findFacility("FCY112", complex));
    cv1.skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
    this.endHibernate();

    // Arrive the vessel at yard 2.
    this.startHibernateAtYard1121();
    final String stowPos = "123456";
    fcy2 = ContextHelper.getThreadFacility();
    final String curport = fcy2.getFcyRoutingPoint().getPointId();

    CarrierVisit cv2 = getVvFinder().createTestVesselVisit(fcy2, cvId, cvId, lineId, cvId, cvId,
            vesName, lloydsId, callSign, ibVoy, obVoy, null);
    cv2.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
    cv2.getCvCvd().getCvdItinerary().addCarrierCall(curport, "1", "L", new String[]{"NYC", "BOS"});
    cv2.getCvCvd().getCvdItinerary().addCarrierCall(rP006, "1", "A", new String[]{"NYC", "BOS"});
    cv2.getCvCvd().getCvdItinerary().addCarrierCall("ADL", "1", "A", new String[]{"NYC", "BOS"});
    // The second visit is already ARRIVED, the phase that makes the posting without a declared
    // visit fail.
    cv2.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

    // The port of discharge is still the first facility's port, read in the earlier session, while
    // posting runs at yard 1121.
    FieldChanges changes = getBasicFieldChanges(cv2, ctrId, lineId, stowPos, "HJH", currentPort);
    // Without the declared inbound visit key, the poster must find the visit by itself. The catch
    // expects the bad-phase key in that case.
    changes.removeFieldChange(UnitField.UNIT_DECLARED_IB_CV);

    List warnings = new ArrayList();
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    StowplanTransactionsDocument stowplanDoc = getStowplanXmlObject(changes);

    try {
      postStowplan(stowplanDoc, warnings);
    } catch (Exception e) {
      assertException(e, "VVFINDER_BAD_PHASE_FOR_STOWPLAN_IMPORT");
    }

    // The input is rebuilt with the declared visit key included, so the same posting against the
    // arrived visit is expected to succeed.
    changes = getBasicFieldChanges(cv2, ctrId, lineId, stowPos, "HJH", currentPort);
    warnings = new ArrayList();
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    stowplanDoc = getStowplanXmlObject(changes);

    try {
      postStowplan(stowplanDoc, warnings);
    } catch (Exception e) {
      failOnException("Unable to stow plan a unit in the vessel which is arrived to the next facility in the same complex", e);
    }

    this.endHibernate();
  }

  // Stowplan posting with a line operator other than the vessel's, with and without line-per-vessel validation.
  public void testStowPlanContainerWithDiffLineOperator()
  {

    // Checks line-per-vessel validation: posting a line the vessel does not share fails while the
    // check is on and succeeds once it is off. The setting is restored at the end.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    assertNotNull("Yard null", yard);
    Facility facility = yard.getYrdFacility();
    assertNotNull("Facility null", facility);
    Complex complex = facility.getFcyComplex();
    assertNotNull("Complex null", complex);
    String ctrId = "LODE0023504";
    String cvId = "SPDLO";
    String lineId = "JASON";
    String stowPos = "23504";

    // If the facility has no routing point, the port of discharge is null rather than causing an
    // exception here.
    String currentPort = facility.getFcyRoutingPoint() != null ? facility.getFcyRoutingPoint().getPointId() : null;
    // The current value is saved before it is overwritten, so the final finally block can put it
    // back.
    Boolean olderLineValidData = (Boolean) getSetting(ArgoConfig.SP_VALIDATE_LINE_PER_VSL);

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    setSetting(ArgoConfig.SP_VALIDATE_LINE_PER_VSL, Boolean.TRUE);
    String diffLine = "NYK";
    // "NYK" must exist as a line operator, so that the failure comes from the shared-line check
    // and not from an unknown line.
    LineOperator.findOrCreateLineOperator("NYK");

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, diffLine, stowPos, "HJH", currentPort);
    BizViolation violation = null;
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      fail("allows stowplan posting with a line not shared with the vessel");
    }
    catch (BizViolation bv) {
      assertException(bv, InventoryPropertyKeys.ROUTING__LINE_NOT_IN_SHARED_LINES);


    } finally {
      // The finally block turns validation off even when the assertion throws, so the second
      // posting runs with it off.
      setSetting(ArgoConfig.SP_VALIDATE_LINE_PER_VSL, Boolean.FALSE);
    }

    try {
      List warnings = new ArrayList();
      // The same input is posted again with validation off, and this time a unit must be created.
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
    }
    catch (BizViolation bv) {

      failOnException("", bv);
    } finally {
      // The setting saved at the start is restored, whatever the outcome of the second posting.
      setSetting(ArgoConfig.SP_VALIDATE_LINE_PER_VSL, olderLineValidData);
    }
    endHibernate();
  }

//  Stowplan entry by a user assigned to a business group should not fail

    public void testStowplanPostingWithBusinessGroup() {
        // Sets up a user whose role has stowplan-entry privilege and who belongs to a business
        // group of a shipper and line JASON. It then sends a UI stowplan as that user.
        startHibernateAtYard1111();
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = ContextHelper.getThreadComplex();
        String userId = "STOW_SIMPLE";
        String roleId = "STOW_SIMPLE_ROLE";
        String grpId ="STOW_BIZ_GROUP";
        String ctrId = "SSBG1234001";
        String cvId = "SSPBG";
        String lineId = "JASON";
        String stowPos = "123456";
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        purgeUnitsByEqId(ctrId, complex);
        purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
        purgeUserAndRole(userId, roleId);
        // The business group is found or created with the same string as id and name, and gets
        // both the shipper CMP and the line JASON as members.
        BizGroup bizGroup= BizGroup.findOrCreate(grpId, grpId);
        ScopedBizUnit shipperBizUnit = findOrCreateTestScopedBizUnit("CMP", BizRoleEnum.SHIPPER);
        assertNotNull("Error in creating Shipper", shipperBizUnit);

        ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("JASON", BizRoleEnum.LINEOP);
        assertNotNull("Error in creating Line operator", shipperBizUnit);
        bizGroup.addBizUnit(shipperBizUnit);
        bizGroup.addBizUnit(lineBizUnit);

        // The user and the role are created and linked in the first session, then reloaded by key
        // in the second.
        Serializable userGkey = createUser(userId);
        Serializable roleGkey = createRole(roleId);
        assignUserToRole(userGkey, roleGkey);
        endHibernate();

        startHibernateAtYard1111();
        ArgoUser cmpUser = ArgoUser.findByPrimaryKey(userGkey);
        assertNotNull("Error in creating User of Shipper group", cmpUser);
        cmpUser.assignBizGroup(bizGroup);

        SecRole role = ArgoSecRole.findArgoSecRole("STOW_SIMPLE_ROLE");
        assertNotNull("Error in creating Shipper based Role", role);

        // The only privilege granted here is STOW_PLAN_ENTRY. The request below is therefore
        // checked against this role and the business group.
        role.addPrivilege(ArgoPrivs.STOW_PLAN_ENTRY);

        // The authenticated context uses the user id as its password argument as well, and takes
        // yard 1111's scope coordinate.
        UserContext cmpUserContext = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
        CarrierVisit cv = createTestVesselVisit(cvId, lineId);

        FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
        endHibernate();

        // The request runs under the group user's context instead of the test user, so the group's
        // restrictions apply to the posting.
        BizRequest request = new BizRequest(cmpUserContext);
        CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", changes, null);
        request.addCrudOperation(crudOperation);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invEnterStowplan");
        assertFalse("Stowplan posting should not have failed", response.hasRequestFailed());
        endHibernate();
    }


  /**
   * Try stow plan posting and preadvise posting for non premaden container
   */
  public void testStowPlanAndPreadviseByCategorySetting()
  {
    // Runs stowplan and export preadvise for one container in both orders, for each category and
    // export-to-category setting. Each case counts the units that end up using the container.
    final String ctrId = "PREU0023504";
    final String stowCvId = "SSQ";
    final String preadviseCvId = "SPDLQ";
    final String lineId = "JASON";
    final String stowPos = "123456";
    // Equipment category is turned on for the whole matrix. Each setting change is committed in a
    // session of its own through setSessionSetting.
    setSessionSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.TRUE);
    //stow plan with unit category as import , and export setting
    //test cases with unit category
    UnitCategoryEnum unitCategory = UnitCategoryEnum.IMPORT;
    // With "NONE", every category expects 2 units, in both orders. The remaining settings are only
    // tried in the order preadvise first, then stowplan.
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "NONE");
    testStowPlanAndPreadviseExport(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    // For IMPORT, the settings "ALL", "IMPORT_ONLY" and "TRANSSHIP_ONLY" expect 1 unit, while
    // "NONE" and "THROUGH_ONLY" expect 2.
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "IMPORT_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "THROUGH_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "TRANSSHIP_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    // For EXPORT, only "ALL" expects a single unit. Every other setting expects 2.
    unitCategory = UnitCategoryEnum.EXPORT;
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "NONE");
    testStowPlanAndPreadviseExport(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "IMPORT_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "THROUGH_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "TRANSSHIP_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    // For TRANSSHIP, "ALL" and "TRANSSHIP_ONLY" expect 1 unit, while the others expect 2.
    unitCategory = UnitCategoryEnum.TRANSSHIP;
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "NONE");
    testStowPlanAndPreadviseExport(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "IMPORT_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "THROUGH_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "TRANSSHIP_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    // For THROUGH, "ALL" and "THROUGH_ONLY" expect 1 unit, while the others expect 2.
    unitCategory = UnitCategoryEnum.THROUGH;
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "NONE");
    testStowPlanAndPreadviseExport(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "IMPORT_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "THROUGH_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 1);

    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "TRANSSHIP_ONLY");
    testPreadviseExportAndStowPlan(ctrId, lineId, stowCvId, preadviseCvId, stowPos, unitCategory, 2);

    // The export-to-category setting ends at "ALL".
    setSessionSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");

  }

  /**
   * Opens a yard 1111 session, writes the setting, and ends the session. The value is then
   * committed before the helper methods open sessions of their own.
   */
  private void setSessionSetting(Config inConfig, Object inValue)
  {
      startHibernateAtYard1111();
      super.setSetting(inConfig, inValue);
      endHibernate();
  }

  /**
   * One case of the matrix, run in the order stowplan first, then preadvise. The case passes when
   * the number of units using the container equals the expected count.
   */
  private void testStowPlanAndPreadviseExport(String inCtrId, String inLineId, String inStowCvId, String inPreadviseCvId,
                                              String inStowPos, UnitCategoryEnum inUnitCategory, int inExpctedUnits)
  {
    // cleanup
    startHibernateAtYard1111();
    // The container and both visit ids are purged before each case, so units left by the previous
    // case do not change the count.
    Complex complex = getFcy111().getFcyComplex();
    purgeUnitsByEqId(inCtrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), inStowCvId);
    purgeAllVisits(ContextHelper.getThreadComplex(), inPreadviseCvId);
    endHibernate();

    testStowplanPosting(inCtrId, inLineId, inStowCvId, inStowPos, inUnitCategory);
    testPreadviseExport(inCtrId, inLineId, inPreadviseCvId);

    startHibernateAtYard1111();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    // The count covers every unit in the complex that uses the container, whatever its state, so 1
    // and 2 tell one shared unit apart from two separate ones.
    Collection unitCollection = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(),
        Container.findContainer(inCtrId));

    assertNotNull(unitCollection);
    assertTrue(unitCollection.size() == inExpctedUnits);
    endHibernate();
  }

  /**
   * The same check as testStowPlanAndPreadviseExport, but with the preadvise first and the
   * stowplan second.
   */
  private void testPreadviseExportAndStowPlan(String inCtrId, String inLineId, String inStowCvId,
                                              String inPreadviseCvId, String inStowPos, UnitCategoryEnum inUnitCategory,
                                              int inExpctedUnits)
  {
    // cleanup
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    RoutingPoint currentPort = facility.getFcyRoutingPoint();
    purgeUnitsByEqId(inCtrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), inStowCvId);
    purgeAllVisits(ContextHelper.getThreadComplex(), inPreadviseCvId);
    endHibernate();

    testPreadviseExport(inCtrId, inLineId, inPreadviseCvId);
    testStowplanPosting(inCtrId, inLineId, inStowCvId, inStowPos, inUnitCategory);

    startHibernateAtYard1111();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Collection unitCollection = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(),
            Container.findContainer(inCtrId));
    assertNotNull(unitCollection);
    assertTrue(unitCollection.size() == inExpctedUnits);
    endHibernate();
  }

  /**
   * Creates the stowplan visit and posts one full container of the given category. The port of
   * discharge is facility 111's port, and the container has no pin number.
   */
  private void testStowplanPosting(String inCtrId, String inLineId, String inStowCvId, String inStowPos,
                                   UnitCategoryEnum inUnitCategory)
  {
    startHibernateAtYard1111();
    CarrierVisit cv = createTestVesselVisit(inStowCvId, inLineId);
    FieldChanges changes = getBasicFieldChanges(cv, inCtrId, inLineId, inStowPos, "HJH",
        getFcy111().getFcyRoutingPoint().getPointId());
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    changes.setFieldChange(UnitField.UNIT_CATEGORY, inUnitCategory);
    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // Routing's pin number should be empty because line operater doesn't have pin number flag set.
      String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
      assertNull(rtgPinNbr);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();
  }

  /**
   * Creates the outbound visit and submits an export preadvise that arrives by truck. Both its
   * port of loading and port of discharge are facility 111's port.
   */
  private void testPreadviseExport(String inCtrId, String inLineId, String inPreadviseCvId)
  {
    startHibernateAtYard1111();
    CarrierVisit cv = createTestVesselVisit(inPreadviseCvId, inLineId);
    assertNotNull("Vessel visit creation failed", cv);
    // Routing point "OAK" is found or created before the preadvise input is built.
    RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
    FieldChanges input = getBaseUserInputForExportPreadvise(inCtrId, "2200", inLineId, LocTypeEnum.TRUCK, cv,
        getFcy111().getFcyRoutingPoint(), getFcy111().getFcyRoutingPoint());

    BizResponse response = submitPreadviseExport(input);
    assertTrueResponseSuccess(response);
    this.endHibernate();
  }

  /**
   * Builds preadvise input keyed by entity keys rather than ids: equipment type, line, ports and
   * outbound visit. The carrier id is left null.
   */
  private FieldChanges getBaseUserInputForExportPreadvise(String inEqId, String inEqTypeId, String inLineOpId,
                                                          LocTypeEnum inArrivalMode, CarrierVisit inOBCarrierVisit,
                                                          RoutingPoint inPol, RoutingPoint inPod1) {
    // Set up user input
    FieldChanges input = new FieldChanges();
    // This opens and ends a session of its own for the type and line lookups, while the caller's
    // session is also open.
    this.startHibernateAtYard1111();
    EquipType et = EquipType.findOrCreateEquipType(inEqTypeId);

    ScopedBizUnit line = findOrCreateTestScopedBizUnit(inLineOpId, BizRoleEnum.LINEOP);
    assertNotNull(line);
    this.endHibernate();

    input.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inEqId);
    // The equipment type key is set only when the type was found or created. Otherwise the type
    // field is simply left out.
    if (et != null) {
      input.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, et.getEqtypGkey());
    }
    input.setFieldChange(UnitField.UNIT_LINE_OPERATOR, line.getBzuGkey());
    input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inArrivalMode);
    input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
    input.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    // This field is keyed by a metafield id built from its name string, and it carries the
    // outbound visit's key.
    input.setFieldChange(MetafieldIdFactory.valueOf("unitEqoVesselVisit"), inOBCarrierVisit.getCvGkey());

    input.setFieldChange(UnitField.UNIT_RTG_POL, inPol.getPointGkey());
    input.setFieldChange(UnitField.UNIT_RTG_POD1, inPod1.getPointGkey());
    return input;
  }

  /**
   * Wraps the preadvise input in a single crud operation with an empty entity name. It runs the
   * operation through the "ordPreadviseExport" request under yard 1111's test user.
   */
  private BizResponse submitPreadviseExport(FieldChanges inInput) {
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crudOperation = new CrudOperation(null, 1, "", inInput, null);
    request.addCrudOperation(crudOperation);
    return CrudDelegate.executeBizRequest(request, "ordPreadviseExport");
  }


  /**
   * Builds the stowplan input shared by most tests: an empty "2200" IMPORT container with the
   * type's tare weight as gross weight. It also fills the line, the slot, and the ports of loading
   * and discharge.
   */
  private  FieldChanges getBasicFieldChanges(CarrierVisit inIbCv, String inCtrId, String inLineId, String inStowPos, String inPolId, String inPodId) {
    FieldChanges changes = new FieldChanges();
    // Type "2200" is looked up by id and dereferenced right away, so it must exist. setUp creates
    // the reference types.
    EquipType eqtyp2200 = EquipType.findEquipType("2200");

    // The inbound visit is given three ways: vessel detail key, visit id and visit key. Tests that
    // remove the key field still leave the other two.
    changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL,
      inIbCv.getCvCvd().getCvdGkey());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, inIbCv.getCvId());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, inIbCv.getCvGkey());
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200.getEqtypId());
    changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inStowPos);
    changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
    changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200.getEqtypTareWeightKg());
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
    changes.setFieldChange(UnitField.UNIT_POL_ID, inPolId);
    changes.setFieldChange(UnitField.UNIT_POD_ID, inPodId);
    return changes;
  }


  /*************************************************************
   *
   * Helper functions
   *
   ************************************************************/
  private StowplanTransactionDocument.StowplanTransaction getStowplanTran(StowplanTransactionsDocument inStowplanDoc) {

    // Returns the transaction at index 0. Every document in this suite is built from a single
    // FieldChanges, so it holds one transaction.
    StowplanTransactionsDocument.StowplanTransactions trans = inStowplanDoc.getStowplanTransactions();

    StowplanTransactionDocument.StowplanTransaction tran = trans.getStowplanTransactionArray(0);
    return tran;
  }

  /**
   * Converts the input to a stowplan document, gives its first transaction an empty interchange
   * element, and posts it through the EDI poster.
   */
  private Unit postStowplan(FieldChanges inChanges, List inOutWarnings) throws BizViolation {


    StowplanTransactionsDocument stowplanDocument = getStowplanXmlObject(inChanges);
    StowplanTransactionsDocument.StowplanTransactions spts = stowplanDocument.getStowplanTransactions();
    StowplanTransactionDocument.StowplanTransaction[] sptArray = spts.getStowplanTransactionArray();
    sptArray[0].addNewInterchange();
    return findOrCreateUnitFromStowplanBean(stowplanDocument, inOutWarnings);
  }

  /**
   * Posts a document the caller has already built and edited, for example with temperatures added.
   * Each call adds one more interchange element to the first transaction before posting.
   */
  private Unit postStowplan(StowplanTransactionsDocument inStowplanDocument, List inOutWarnings) throws BizViolation {
    StowplanTransactionsDocument.StowplanTransactions spts = inStowplanDocument.getStowplanTransactions();
    StowplanTransactionDocument.StowplanTransaction[] sptArray = spts.getStowplanTransactionArray();
    sptArray[0].addNewInterchange();
    return findOrCreateUnitFromStowplanBean(inStowplanDocument, inOutWarnings);

  }

  /**
   * Posts a stowplan document as EDI through the stowPoster bean. Warnings are collected into the
   * caller's list, and equipment type validation is forced on.
   */
  private Unit findOrCreateUnitFromStowplanBean(StowplanTransactionsDocument inStowplanDocument, List inOutWarnings)
    throws BizViolation
  {
    // Setting the data source to EDI_STOW makes the posting run as an EDI feed, not as a user
    // entry. The assertion confirms the thread holds that value.
    ContextHelper.setThreadDataSource(DataSourceEnum.EDI_STOW);
    boolean isEdiDataSource = DataSourceEnum.EDI_STOW.equals(ContextHelper.getThreadDataSource());
    assertTrue("system should know this is not a human user", isEdiDataSource);

    // This provider answers only SP_VALIDATE_EQ_TYPE, with "true", and returns null for any other
    // config.
    IConfigValueProvider configs = new IConfigValueProvider() {
      public String getConfigValue(Config inConfig) {
        if (ArgoConfig.SP_VALIDATE_EQ_TYPE.equals(inConfig)) {
          return Boolean.toString(true);
        }
        return null;
      }
    };

    // The posting context carries the caller's warnings list, so warnings raised during posting
    // land in the list the test passed in.
    EdiPostingContext ediPostingContext = new EdiPostingContext();
    ediPostingContext.setWarnings(inOutWarnings);
    ediPostingContext.setConfigValues(configs);



    StowPoster poster = (StowPoster) Roastery.getBean("stowPoster");
    // The poster is called with a null third argument.
    return poster.findOrCreateUnitFromStowplanBean(ediPostingContext, inStowplanDocument, null);
  }

  /**
   * Wraps the field changes in UiStowplanAccessor and adds it to a StowplanXmlObjectCreator. The
   * result is a document with one stowplan transaction.
   */
  private StowplanTransactionsDocument getStowplanXmlObject(FieldChanges inChanges) {
    UiStowplanAccessor stowplanAccessor = new UiStowplanAccessor(inChanges);
    StowplanXmlObjectCreator stowplanXmlObject = new StowplanXmlObjectCreator();
    stowplanXmlObject.addStowplan(stowplanAccessor);
    return stowplanXmlObject.getXmlObject();
  }

  /**
   * Creates or finds an incoming facility visit for the container on the given vessel visit at the
   * slot given, and returns that visit's unit. The equipment is cast to Container, so it must be a
   * container.
   */
  private Unit makeStowplanUnit(CarrierVisit inVesselVisit, Equipment inPrimaryEq, String inStowPosition, String inDoorDirection) throws BizViolation {
    UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel((Container) inPrimaryEq, inVesselVisit, inStowPosition, inDoorDirection);
    return ufv.getUfvUnit();
  }


  /**
   * Stowplan posting for a container whose obsolete operator is a master business unit shared by two line operators.
   */
  public void testStowplanCtrwithObseleteMasterOperator()
  {
    // Creates a master line business unit shared by two line operators and marks a container's
    // obsolete operator as that master. Posting the container under the first line must succeed.
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String masterId  = "masterid";
    String lineId1 = "lineop1";
    String lineId2 = "lineop2";
    String ctrId = "STPU12345098";
    String vesselId = "MAHVES";
    String stowPos = "234567";
    Serializable masterGkey =  null;

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), vesselId);
    // Both line operators point to the master's key and are flagged as equipment operator and
    // owner. The container can therefore be linked to the master through either line.
    MasterBizUnit master = MasterBizUnit.findOrCreateBizUnit(masterId, BizRoleEnum.LINEOP, null);
    masterGkey =  master.getBizuGkey();
    ScopedBizUnit lineop1 = LineOperator.findOrCreateLineOperator(lineId1);
    lineop1.setFieldValue(ArgoRefField.BZU_BIZU, masterGkey);
    lineop1.setFieldValue(ArgoRefField.BZU_IS_EQ_OPERATOR, Boolean.TRUE);
    lineop1.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE);

    ScopedBizUnit lineop2 = LineOperator.findOrCreateLineOperator(lineId2);
    lineop2.setFieldValue(ArgoRefField.BZU_BIZU, masterGkey);
    lineop2.setFieldValue(ArgoRefField.BZU_IS_EQ_OPERATOR, Boolean.TRUE);
    lineop2.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE);
    endHibernate();

    startHibernateAtYard1111();
    Unit unit = null;
    Equipment ctr = null;

    try {
      // The container is created with the USER_LCL data source, in a fresh session, after the line
      // setup has been committed.
      ctr = Container.findOrCreateContainer(ctrId, DataSourceEnum.USER_LCL);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }
    assertNotNull(ctr);
    // The obsolete operator is set to the master's key, not to either line operator's key.
    ctr.setFieldValue(ArgoRefField.EQ_OBSOLETE_OPERATOR, masterGkey);
    CarrierVisit cv = createTestVesselVisit(vesselId, lineId1);
    assertNotNull(cv);
    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId1, stowPos, "HJH", currentPort);
    try {
      List warnings = new ArrayList();
      unit = postStowplan(changes, warnings);
      assertNotNull(unit);


    } catch (Exception e) {
      failOnException("", e);
    }
    endHibernate();
  }

  /**
   * Sends a UI stowplan for a "42R0" container with no serial range set up. It then checks that
   * the container's reefer type equals the reefer type of its equipment type.
   */
  public void testReeferTypeinnUnit() {
    startHibernateAtYard1111();
    setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
    setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "13SSPU1234001";
    String cvId = "13SSP";
    String lineId = "JASON";
    String stowPos = "234567";

    String currentPort = facility.getFcyRoutingPoint().getPointId();
    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
    // The equipment record is also purged, so the container is created afresh by this posting and
    // not reused with an old reefer type.
    purgeEquipment(ctrId);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);
    // The input is built by hand instead of through getBasicFieldChanges, so the equipment type
    // can be "42R0" and not the helper's "2200".
    FieldChanges changes = new FieldChanges();
    EquipType eqtyp = EquipType.findEquipType("42R0");
    changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv.getCvCvd().getCvdGkey());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv.getCvId());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv.getCvGkey());
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp.getEqtypId());
    changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, stowPos);
    changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
    changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp.getEqtypTareWeightKg());
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
    changes.setFieldChange(UnitField.UNIT_POL_ID, "HJH");
    changes.setFieldChange(UnitField.UNIT_POD_ID, currentPort);

    endHibernate();
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crudOperation);
    CrudDelegate.executeBizRequest(request, "invEnterStowplan");

    endHibernate();
    startHibernateAtYard1111();

    try {
      // The facility visit is reloaded by container id in a new session, so the values read are
      // those the request committed.
      UnitFacilityVisit ufv = reloadUfvById(ctrId);
      Unit unit = ufv.getUfvUnit();
      Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
      EquipRfrTypeEnum rfrTypeEnum1 = ((Container) eq).getEqRfrType();
      // Both sides are enum constants, so == compares whether they are the same instance.
      assertTrue("Reefer Type updated incorrectly ", rfrTypeEnum1 == eqtyp.getEqtypRfrType());
    } catch (Exception e) {
      failOnException("", e);
    }
    endHibernate();
  }

    /**
     * Checks the default declared and intended outbound carriers of a stowplanned transship unit.
     */

    public void testStowplanTranshipContainerAndCheckOBCarriers() {
        // Sends a UI stowplan for an empty transship container and checks the outbound visits it
        // defaults to, both declared and intended.
        startHibernateAtYard1111();
        setSetting(ArgoConfig.SP_EQUIP_CATEGORY, Boolean.FALSE);
        setSetting(ArgoConfig.SP_EXPORT_TO_CATEGORY, "ALL");
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String ctrId = "STOU1234001";
        // A unique visit id is generated, so no purge of visits is needed before creating it.
        String cvId = getUniqueId("MTLVV", 3);
        String lineId = "JASON";
        String stowPos = "123456";
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        purgeUnitsByEqId(ctrId, complex);
        CarrierVisit cv = createTestVesselVisit(cvId, lineId);
        FieldChanges changes = new FieldChanges();
        EquipType eqtyp = EquipType.findEquipType("2200");
        changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv.getCvCvd().getCvdGkey());
        changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv.getCvId());
        changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv.getCvGkey());
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp.getEqtypId());
        changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, stowPos);
        changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
        // This input is the same as getBasicFieldChanges' except that the category is TRANSSHIP.
        changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);
        changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp.getEqtypTareWeightKg());
        changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        changes.setFieldChange(UnitField.UNIT_POL_ID, "HJH");
        changes.setFieldChange(UnitField.UNIT_POD_ID, currentPort);

        endHibernate();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", changes, null);
        request.addCrudOperation(crudOperation);
        CrudDelegate.executeBizRequest(request, "invEnterStowplan");

        startHibernateAtYard1111();
        try {
            UnitFacilityVisit ufv = reloadUfvById(ctrId);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            // The declared outbound visit on the routing must have the id "GEN_VESSEL".
            String decalaredCV = unit.getUnitRouting().getRtgDeclaredCv().getCvId();
            assertEquals("default Declared OB CV in Tranship container should be GEN_VESSEL", decalaredCV, "GEN_VESSEL");
            String intendedCV = ufv.getUfvObCv().getCvId();
            Facility fcy = ContextHelper.getThreadYard().getYrdFacility();
            // The expected intended outbound visit depends on the complex: "GEN_VESSEL" when it
            // has exactly one active facility, and "GEN_CARRIER" when it has more.
            if (fcy.getFcyComplex().getActiveFacilities().size() == 1) {
                assertEquals("default intended OB CV in Tranship container should be GEN_VESSEL", intendedCV, "GEN_VESSEL");
            } else {
              assertEquals("default intended OB CV in Tranship container should be GEN_VESSEL", intendedCV, "GEN_CARRIER");
            }
        } catch (Exception e) {
            failOnException("", e);
        }
        endHibernate();
    }

    /**
     * Stowplans two units on one vessel visit and retires one of them. A query of the visit's
     * on-board facility visits that excludes retired ones must then return only one.
     */
    public void testDontShowRetiredUnitsVesselOnBoardList() {
        String ctrId1 = "STOU121112";
        String ctrId2 = "STOU001123";
        String vvId = "STOVV1";
        String lineId = "STO";
        UnitFacilityVisit ufv2 = null;
        Serializable ufvGkey = null;
        startHibernateAtYard1111();
        // The single-argument purge is used here, with no complex given.
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);

        purgeAllVisits(ContextHelper.getThreadComplex(), vvId);
        endHibernate();
        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        CarrierVisit cv = createTestVesselVisit(vvId, lineId);
        // The visit is moved to INBOUND before either unit is posted.
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        // The two containers take the adjacent slots "010203" and "010204" on the same visit.
        FieldChanges changes1 = getBasicFieldChanges(cv, ctrId1, lineId, "010203", "HJH", ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId());
        FieldChanges changes2 = getBasicFieldChanges(cv, ctrId2, lineId, "010204", "HJH", ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId());
        try {
            List warnings = new ArrayList();
            Unit unit1 = postStowplan(changes1, warnings);
            assertNotNull(unit1);
            UnitFacilityVisit ufv1 = unit1.getUnitUfvSet().iterator().next();
            assertNotNull(ufv1);
            Unit unit2 = postStowplan(changes2, warnings);
            assertNotNull(unit2);
            ufv2 = unit2.getUnitUfvSet().iterator().next();
            assertNotNull(ufv2);
            ufvGkey = ufv2.getUfvGkey();
        } catch (BizViolation bv) {
            failOnException("exception occure while stowplan a unit", bv);
        }
        endHibernate();
        startHibernateAtYard1111();

        // The query selects only the facility visit keys whose position is on this carrier visit
        // at the visit's facility. Both posted units are expected, giving 2.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_GKEY);
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, cv.getCvGkey()));
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, cv.getCvFacility().getFcyGkey()));
        QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        assertEquals(queryResult.getCurrentResultCount(), 2);


        // Rectifying sets both the transit state and the unit visit state to retired in one call,
        // on the second unit's facility visit reloaded in this session.
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
        parms.setUnitVisitState(UnitVisitStateEnum.RETIRED);
        try {
            ufv2 = reloadUfv(ufvGkey);
            ufv2.rectify(parms);
        } catch (BizViolation inBizViolation) {
            failOnException("exception occured while rectify the unit", inBizViolation);
        }
        endHibernate();
        startHibernateAtYard1111();
        DomainQuery dq1 = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_GKEY);
        dq1.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, cv.getCvGkey()));
        dq1.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, cv.getCvFacility().getFcyGkey()));
        // Excluding S99_RETIRED should drop the retired visit and leave 1 of the original 2.
        dq1.addDqPredicate(PredicateFactory.ne(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED));
        assertEquals("Unit is not retiered state", UfvTransitStateEnum.S99_RETIRED, ufv2.getUfvTransitState());
        queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq1);
        assertEquals(queryResult.getCurrentResultCount(), 1);
        endHibernate();

    }



    /**
     * Creates a vessel visit whose id has 20 characters and posts a unit to it. The unit's
     * position location id must keep all 20 characters.
     */
    public void testStowplanPostingToVesselWithVisitIdMaxLength() {
        String ctrId = "SRIU1234001";
        String cvId = "SRITESTVSL1111122222";
        // Worked example: "SRITESTVSL" has 10 characters and "1111122222" has 10, which makes 20
        // in all.
        String lineId = "JASON";
        String stowPos = "123456";
        String testVessel = "SRIVSL2";
        String srvc = "SRICV";
        // A single-element array carries the visit key from one lambda to the next, because the
        // lambdas can only capture effectively final locals.
        Serializable[] cvGkey = new Serializable[1];

        // Each invokeRunnable step runs in a transaction of its own, and throwIfError fails the
        // test when the step reported errors.
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
            purgeAllVisits(ContextHelper.getThreadComplex(), cvId);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            InventoryTestUtils.findOrCreateVesselService(srvc, srvc, new String[]{"SGSIN", "USOAK", "NZAKL",
                                                                 "NZLYT", "CNHKG", "USLAX"});
            CarrierVisit cv = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "0000", srvc, "APL", cvId, testVessel, testVessel, testVessel, testVessel + "R", "505", "505", new Date());
            // The primary key is stored so that the next transaction can hydrate the visit.
            cvGkey[0] = cv.getPrimaryKey();
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);
            List warnings = new ArrayList();
            Unit unit = postStowplan(changes, warnings);
            assertNotNull(unit);

            // The length check fails if the location id was shortened to fewer than 20 characters
            // when the position was built.
            assertEquals("Unit Pos Loc ID does not have max lenght of 20", 20, unit.findCurrentPosition().getPosLocId().length());
            String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
            assertNull(rtgPinNbr);
            UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
            assertNotNull(ufv);
        }).throwIfError();
    }

  /**
   * Posts a unit, recategorises it as THROUGH and full, and then sends a UI routing update on its
   * facility visit. The update makes it TRANSSHIP and points both outbound visits at the complex's
   * generic vessel visit.
   */
  public void testUpdateRoutingWithUnitCategoryAsThrough() {
    final Serializable[] vvGkey = new Serializable[1];
    Serializable ufvGkey = null;
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String ctrId = "LGKU7691000";
    String cvId = "LGK";
    String lineId = "LGK";
    String stowPos = "123456";
    String currentPort = facility.getFcyRoutingPoint().getPointId();
    Complex cpx = ContextHelper.getThreadComplex();

    purgeUnitsByEqId(ctrId, complex);
    purgeAllVisits(ContextHelper.getThreadComplex(), cvId);

    // The generic vessel visit of the complex is looked up, and its key is kept for the routing
    // request sent after the session ends.
    CarrierVisit genericVesselVisit = CarrierVisit.getGenericVesselVisit(cpx);
    vvGkey[0] = (Serializable) genericVesselVisit.getPrimaryKey();
    ScopedBizUnit lineop = LineOperator.findOrCreateLineOperator("LGK");
    // Line "LGK" is flagged as equipment operator and owner before the visit and unit are created
    // under that line.
    lineop.setFieldValue(ArgoRefField.BZU_IS_EQ_OPERATOR, Boolean.TRUE);
    lineop.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE);
    CarrierVisit cv = createTestVesselVisit(cvId, lineId);

    FieldChanges changes = getBasicFieldChanges(cv, ctrId, lineId, stowPos, "HJH", currentPort);

    try {
      List warnings = new ArrayList();
      Unit unit = postStowplan(changes, warnings);
      assertNotNull(unit);
      // The category and freight kind are changed directly on the unit within the open session.
      // endHibernate commits them before the routing request runs.
      unit.updateCategory(UnitCategoryEnum.THROUGH);
      unit.updateFreightKind(FreightKindEnum.FCL);
      // Routing's pin number should be empty because line operater doesn't have pin number flag set.
      String rtgPinNbr = unit.getUnitRouting().getRtgPinNbr();
      assertNull(rtgPinNbr);
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertNotNull(ufv);
      ufvGkey = ufv.getUfvGkey();

    } catch (BizViolation bv) {
      failOnException("", bv);
    }
    endHibernate();

    // The routing update runs under facility 111's context rather than yard 1111's.
    BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
    FieldChanges rtgChanges = new FieldChanges();
    rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vvGkey[0]);
    rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vvGkey[0]);
    rtgChanges.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.TRANSSHIP);
    // The crud operation targets the one facility visit by its key, with intended and declared
    // outbound visit and category as the changed fields.
    CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit",
                                              rtgChanges, new Serializable[]{ufvGkey});
    rtgUpdateRequest.addCrudOperation(crudOpr);
    BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
    assertTrueResponseSuccess(rtgResponse);
  }






  /**
   * This log4j logger records the violation from the first visit's arrival in
   * testBaplieOfAdvisedUnitByDiffIbCv; that violation is logged there instead of failing the test.
   */
  private static final Logger        LOGGER                    = Logger.getLogger(StowplanSaTestSuite.class);

}
