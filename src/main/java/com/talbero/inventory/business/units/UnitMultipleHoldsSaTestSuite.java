/*
 * Exercises the hold and permission service for unit flag types that allow more than one active
 * hold per unit. Most tests first run one yard-scoped transaction that creates a yard unit visit,
 * an event type, a flag type with the options under test, and a simple-hold service rule whose
 * saved predicate matches only that unit's id. Later sessions then apply holds or permissions and
 * read back active flags or vetoes in fresh sessions. The unit key passes between transactions
 * through a one-element array, and four of the tests end in a finally block that calls
 * purgeTestData so their records are removed even when an assertion fails.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.UniversalQueryTestUtils;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

/**
 * The session helpers, makeUfv, getNote, the assert helpers and the _sm and _hibernateApi fields
 * are used here but not declared, so they come from the superclass chain.
 */
public class UnitMultipleHoldsSaTestSuite extends UnitHoldsAndPermissionsBaseTestSuite {

  /**
   * Hands the test name straight to the base suite, as JUnit 3 style suites expect.
   */
  public UnitMultipleHoldsSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Test applying multiple holds on a unit when allow multiple allowed is set.
   */
  public void testUnitWithMultipleHolds() {
    // Every id comes from getUniqueId, so the findOrCreate calls below make fresh records instead
    // of reusing rows that another run left behind.
    final String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
    final String EVENT_ID = ArgoTestUtil.getUniqueId("MHEV", 5);
    final String FLAG_TYPE_ID = ArgoTestUtil.getUniqueId("MHFLG", 4);
    final String SERVICE_RULE_ID = ArgoTestUtil.getUniqueId("MHRL", 5);
    final String REFERENCE_ID = ArgoTestUtil.getUniqueId("MULTI");

    try {
      // A one-element array lets the anonymous callback pass the unit key back out, since it can
      // only capture final locals.
      final Serializable[] unitGkey = new Serializable[1];
      // invoke runs doInTransaction in its own transaction and returns the collected messages,
      // which assertTrueResponseSuccess checks before any hold is applied.
      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
            EventType testEventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.UNIT, null);
            FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(FLAG_TYPE_ID, "flag", true, LogicalEntityEnum.UNIT);
            // Allowing multiples is what lets repeated applyHold calls for this flag type and
            // reference id each create a separate flag.
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
            // The predicate matches UNIT_ID equal to CTR_ID, so the rule built from it covers only
            // this test's unit.
            ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
            SavedPredicate sp = new SavedPredicate(vao);
            ServiceTestUtils.findOrCreateServiceRule(SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, multiHoldFlg);
          } catch (BizViolation inBizViolation) {
            // Reporting the violation through failOnException makes a setup error fail the test
            // rather than pass silently.
            failOnException("", inBizViolation);
          }
        }
      });
      assertTrueResponseSuccess(mc);

      // Apply 4 holds
      Serializable[] flagGkeys = new Serializable[4];
      // The holds are applied in a manually opened session, and endHibernate sits in finally so
      // that session is closed even when a call fails.
      startHibernateAtYard1111();
      try {
        Unit unit = Unit.hydrate(unitGkey[0]);
        for (int i = 0; i < flagGkeys.length; i++) {
          // The same REFERENCE_ID is used all four times; the returned key of each call is kept in
          // flagGkeys.
          flagGkeys[i] = _sm.applyHold(FLAG_TYPE_ID, unit, null, REFERENCE_ID, getNote(CTR_ID, true));
          sleep(1); //To make sure applied date is different in flag created.
        }
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      } finally {
        endHibernate();
      }

      startHibernateAtYard1111();
      // The flags are read back in a new session, separate from the one that applied them; four
      // applyHold calls should give four active flags.
      Collection<Flag> activeFlags = FlagType.findActiveFlagsOnEntity(Unit.hydrate(unitGkey[0]));
      assertTrue(activeFlags != null && !activeFlags.isEmpty());
      assertEquals(4, activeFlags.size());
      endHibernate();

    } finally {
      // Cleanup runs whether the test passed or failed.
      purgeTestData(CTR_ID, SERVICE_RULE_ID, FLAG_TYPE_ID);
    }
  }


  /**
   * Test releasing a hold on a unit when allow multiple is set.
   */
  public void testReleaseHoldOnUnitShouldReleaseFirstAppliedHold() {
    final String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
    final String EVENT_ID = ArgoTestUtil.getUniqueId("MHEV", 5);
    final String FLAG_TYPE_ID = ArgoTestUtil.getUniqueId("MHFLG", 4);
    final String SERVICE_RULE_ID = ArgoTestUtil.getUniqueId("MHRL", 5);
    final String REFERENCE_ID = ArgoTestUtil.getUniqueId("MULTI");
    try {
      final Serializable[] unitGkey = new Serializable[1];
      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
            EventType testEventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.UNIT, null);
            FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(FLAG_TYPE_ID, "flag", true, LogicalEntityEnum.UNIT);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
            ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
            SavedPredicate sp = new SavedPredicate(vao);
            ServiceTestUtils.findOrCreateServiceRule(SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, multiHoldFlg);
          } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
          }
        }
      });
      assertTrueResponseSuccess(mc);
      // Apply 4 holds
      Serializable[] flagGkeys = new Serializable[4];
      startHibernateAtYard1111();
      try {
        Unit unit = Unit.hydrate(unitGkey[0]);
        for (int i = 0; i < flagGkeys.length; i++) {
          flagGkeys[i] = _sm.applyHold(FLAG_TYPE_ID, unit, null, REFERENCE_ID, getNote(CTR_ID, true));
          sleep(1); //To make sure applied date is different in flag created.
        }
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      } finally {
        endHibernate();
      }

      //Remove one of the hold
      startHibernateAtYard1111();
      try {
        Unit unit = Unit.hydrate(unitGkey[0]);
        // A permission for the same flag type and reference id releases one of the four holds. The
        // assertions below expect it to be the earliest one, which is why the applies were spaced
        // apart.
        _sm.applyPermission(FLAG_TYPE_ID, unit, null, REFERENCE_ID, getNote(CTR_ID, false));
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      } finally {
        endHibernate();
      }

      // Make sure the first applied flag has been released and other flag are active.
      startHibernateAtYard1111();
      Unit unit = Unit.hydrate(unitGkey[0]);
      // flagGkeys[0] holds the first applied flag, and being vetoed for the unit is how a released
      // hold shows here.
      Flag flag = Flag.hydrate(flagGkeys[0]);
      assertTrue(flag.isVetoedForEntity(unit));
      for (Serializable flgGkey : flagGkeys) {
        Flag flg = Flag.hydrate(flgGkey);
        // The released flag is skipped by equality, so each of the other three must still be
        // unvetoed.
        if (!flag.equals(flg)) {
          assertFalse(flg.isVetoedForEntity(unit));
        }
      }
      endHibernate();

      startHibernateAtYard1111();
      unit = Unit.hydrate(unitGkey[0]);
      Collection<Flag> activeFlags = FlagType.findActiveFlagsOnEntity(unit);
      assertTrue(activeFlags != null && !activeFlags.isEmpty());
      // Four holds applied minus one released leaves 3 active.
      assertEquals(3, activeFlags.size());
      endHibernate();
    } finally {
      purgeTestData(CTR_ID, SERVICE_RULE_ID, FLAG_TYPE_ID);
    }
  }

  /**
   * Test applying hold without reference Id when it is mandatory.
   */
  public void testUnitWithMultipleHoldRefIdReq() {
    final String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
    final String EVENT_ID = ArgoTestUtil.getUniqueId("MHEV", 5);
    final String FLAG_TYPE_ID = ArgoTestUtil.getUniqueId("MHFLG", 4);
    final String SERVICE_RULE_ID = ArgoTestUtil.getUniqueId("MHRL", 5);
    String REFERENCE_ID = ArgoTestUtil.getUniqueId("MULTI");
    try {
      final Serializable[] unitGkey = new Serializable[1];
      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
            EventType testEventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.UNIT, null);
            FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(FLAG_TYPE_ID, "flag", true, LogicalEntityEnum.UNIT);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
            // Unlike the other tests, this flag type requires a reference id on every hold.
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_FLAG_REFERENCE_ID_REQUIRED, Boolean.TRUE);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
            ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
            SavedPredicate sp = new SavedPredicate(vao);
            ServiceTestUtils.findOrCreateServiceRule(SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, multiHoldFlg);
          } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
          }
        }
      });
      assertTrueResponseSuccess(mc);

      // Apply hold with out ref id; should get error message.
      mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          try {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // A null reference id should raise BizViolation before the fail call. That fail throws
            // an assertion error, which the BizViolation handler below does not catch.
            _sm.applyHold(FLAG_TYPE_ID, unit, null, null, getNote(CTR_ID, true));
            TestCase.fail("Should fail with error: A Reference ID is required when adding a hold");
          } catch (BizViolation inBizViolation) {
            // The violation must carry the REFERENCE_ID_REQUIRED_FOR_FLAG key, not just any error.
            assertException(inBizViolation, ServicesPropertyKeys.REFERENCE_ID_REQUIRED_FOR_FLAG);
          }
        }
      });
      // The same key must also appear as a failure in the collector returned by invoke.
      assertResponseFailed(mc, ServicesPropertyKeys.REFERENCE_ID_REQUIRED_FOR_FLAG);
    } finally {
      purgeTestData(CTR_ID, SERVICE_RULE_ID, FLAG_TYPE_ID);
    }
  }

  /**
   * Clean up test data created.
   *
   * @param inCtrId       Container of the test data.
   * @param inSrvcRulId   Service rule created.
   * @param inFlgTypId    Flag type created.
   */
  private void purgeTestData(final String inCtrId, final String inSrvcRulId, final String inFlgTypId) {
    try {
      // Obsoletable delete is switched off for all the deletions and switched back on in the
      // finally block, so the setting is restored even if a deletion throws.
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(false);
      endHibernate();
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          // Flags and vetoes on the unit go first, in their own transaction. reloadUnitById finds
          // the unit by its id, since no key is passed in.
          Unit unit = reloadUnitById(inCtrId);
          ServiceTestUtils.deleteFlagsAndVetoes(unit);
        }
      });

      // Cleanup service rules and flag type created.
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          ServiceRule srvRle = ServiceRule.findServiceRule(inSrvcRulId);
          ArgoUtils.carefulDelete(srvRle);
        }
      });

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          // Last step: the flag type, found again by id in a fresh transaction.
          FlagType flag = FlagType.findFlagType(inFlgTypId);
          ArgoUtils.carefulDelete(flag);
        }
      });

    } finally {
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(true);
      endHibernate();
    }
  }

  /**
   * Test applying holds without reference Id when it is not mandatory. Should be able to apply multiple hold.
   */
  public void testUnitWithMultipleHoldNullRefId() {
    final String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
    final String EVENT_ID = ArgoTestUtil.getUniqueId("MHEV", 5);
    final String FLAG_TYPE_ID = ArgoTestUtil.getUniqueId("MHFLG", 4);
    final String SERVICE_RULE_ID = ArgoTestUtil.getUniqueId("MHRL", 5);
    String REFERENCE_ID = ArgoTestUtil.getUniqueId("MULTI");

    try {
      final Serializable[] unitGkey = new Serializable[1];
      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
            EventType testEventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.UNIT, null);
            FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(FLAG_TYPE_ID, "flag", true, LogicalEntityEnum.UNIT);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
            // The reference id is explicitly optional here, which is the case this test covers.
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_FLAG_REFERENCE_ID_REQUIRED, Boolean.FALSE);
            multiHoldFlg.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
            ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
            SavedPredicate sp = new SavedPredicate(vao);
            ServiceTestUtils.findOrCreateServiceRule(SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, multiHoldFlg);
          } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
          }
        }
      });
      assertTrueResponseSuccess(mc);

      // Apply multiple holds without ref Id. Should allow multiple hold.
      Serializable[] flagGkeys = new Serializable[4];
      startHibernateAtYard1111();
      try {
        Unit unit = Unit.hydrate(unitGkey[0]);
        for (int i = 0; i < flagGkeys.length; i++) {
          // Each of the four calls passes a null reference id; with multiples allowed and no
          // reference required, all four should become active flags.
          flagGkeys[i] = _sm.applyHold(FLAG_TYPE_ID, unit, null, null, getNote(CTR_ID, true));
          sleep(1); //To make sure applied date is different in flag created.
        }
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      } finally {
        endHibernate();
      }

      startHibernateAtYard1111();
      Collection<Flag> activeFlags = FlagType.findActiveFlagsOnEntity(Unit.hydrate(unitGkey[0]));
      assertTrue(activeFlags != null && !activeFlags.isEmpty());
      assertEquals(4, activeFlags.size());
      endHibernate();
    } finally {
      purgeTestData(CTR_ID, SERVICE_RULE_ID, FLAG_TYPE_ID);
    }
  }

  /**
   * Test applying holds with unique reference Id.
   */
  public void testUnitWithMultipleHoldsUniqByRefId() {
    final String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
    final String EVENT_ID = ArgoTestUtil.getUniqueId("MHEV", 5);
    final String FLAG_TYPE_ID = ArgoTestUtil.getUniqueId("MHFLG", 4);
    final String SERVICE_RULE_ID = ArgoTestUtil.getUniqueId("MHRL", 5);
    final String REFERENCE_ID = ArgoTestUtil.getUniqueId("MULTI");
    final Serializable[] unitGkey = new Serializable[1];
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
          unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
          EventType testEventType = EventType.findOrCreateEventType(EVENT_ID, EVENT_ID, LogicalEntityEnum.UNIT, null);
          FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(FLAG_TYPE_ID, "flag", true, LogicalEntityEnum.UNIT);
          multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
          // Uniqueness of the reference id is what limits this test to a single flag.
          multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_FLAG_REFERENCE_ID_UNIQUE, Boolean.TRUE); //Ref Id should be unique.
          multiHoldFlg.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
          ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
          SavedPredicate sp = new SavedPredicate(vao);
          ServiceTestUtils.findOrCreateServiceRule(SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, multiHoldFlg);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(mc);

    // Apply 4 holds
    Serializable[] flagGkeys = new Serializable[4];
    startHibernateAtYard1111();
    try {
      Unit unit = Unit.hydrate(unitGkey[0]);
      for (int i = 0; i < flagGkeys.length; i++) {
        // All four calls reuse REFERENCE_ID; with uniqueness on, only the first should create a
        // flag, and the later ones should not throw.
        flagGkeys[i] = _sm.applyHold(FLAG_TYPE_ID, unit, null, REFERENCE_ID, getNote(CTR_ID, true));
        sleep(1); //To make sure applied date is different in flag created.
      }

      // The repeats show up as a WARN_HOLD_ALREADY_EXISTS warning in the message collector bound
      // to the current transaction, not as a BizViolation.
      MessageCollector collector = TransactionParms.getBoundParms().getMessageCollector();
      assertTrue("warning message WARN_HOLD_ALREADY_EXISTS is missing",
          collector.containsMessage(ServicesPropertyKeys.WARN_HOLD_ALREADY_EXISTS));
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    } finally {
      endHibernate();
    }

    // check unique holds were applied...
    startHibernateAtYard1111();
    Collection<Flag> activeFlags = FlagType.findActiveFlagsOnEntity(Unit.hydrate(unitGkey[0]));
    assertTrue(activeFlags != null && !activeFlags.isEmpty());
    // Four attempts with one shared unique reference id should leave exactly 1 active flag.
    assertEquals(1, activeFlags.size());
    endHibernate();
  }

  /**
   * Records three billable events on a unit whose hold type allows multiple holds; releasing the payment hold of each
   * extracted event should veto three flags.
   */
  public void testReleasingHoldWithAllowMultipleOption() {
    // This test uses fixed ids rather than getUniqueId, and it names the flag type directly by the
    // hold string.
    final String ctrId = "GANU4545871";
    final String inLineId = "HOL";
    final String eventId1 = "OUTER_CLEAN_EVENT";
    final String eventId2 = "INNER_CLEAN_EVENT";
    final String eventId3 = "FULL_CLEAN_EVENT";
    final String hold = "PAY_PENDING_HOLD";
    final Serializable[] unitGkey = new Serializable[1];
    final Serializable[] ufvGkey = new Serializable[1];
    // The three event type ids are collected here so getCueForUfv can filter the extracted events
    // to just these types.
    List<String> eventList = new ArrayList<String>(3);
    final LogicalEntity[] logicalEntity = new LogicalEntity[1];
    eventList.add(eventId1);
    eventList.add(eventId2);
    eventList.add(eventId3);
    // The services manager is taken from the bean registry once and captured by the lambdas below.
    final ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");

    //Create unit/hold/events/lineoperator
    sessionForYard1111().invokeRunnable(() -> {
      LineOperator lineOp = LineOperator.findOrCreateLineOperator(inLineId);
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      assertNotNull(ufv);
      ufvGkey[0] = ufv.getUfvGkey();
      // The unit gets a line operator found or created by inLineId before any events are recorded.
      ufv.getUfvUnit().updateLineOperator(lineOp);
      unitGkey[0] = ufv.getUfvUnit().getPrimaryKey();
      EventType eventTypeId1 = EventType.findOrCreateEventType(eventId1, eventId1, LogicalEntityEnum.UNIT, null);
      // Each event type is marked billable so that recording it can produce a chargeable unit
      // event during extraction.
      eventTypeId1.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      EventType eventTypeId2 = EventType.findOrCreateEventType(eventId2, eventId2, LogicalEntityEnum.UNIT, null);
      eventTypeId2.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      EventType eventTypeId3 = EventType.findOrCreateEventType(eventId3, eventId3, LogicalEntityEnum.UNIT, null);
      eventTypeId3.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      FlagType multiHoldFlg = ServiceTestUtils.findOrCreateFlagType(hold, "flag", true, LogicalEntityEnum.UNIT);
      multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_MULTIPLE_ALLOWED, Boolean.TRUE);
      // The flag type both allows multiple holds and requires a billing hold; releasePaymentHold
      // below acts on holds of this kind.
      multiHoldFlg.setFieldValue(ServicesField.FLGTYP_IS_BILLING_HOLD_REQUIRED, Boolean.TRUE);
    }).throwIfError();

    //Import the auto update rules for the multiple hold
    importSnxFromFile("autoUpdateRuleForMultipleHold.xml", getTestUserContextAtFcy111());

    // Record the billable events.
    sessionForYard1111().invokeRunnable(() -> {
      Unit unit = Unit.hydrate(unitGkey[0]);
      // Each event is recorded with the current time from ArgoUtils.timeNow, with pauses between
      // calls so the three times differ.
      unit.recordEvent(EventType.findEventType(eventId1), null, "eventypeId1", ArgoUtils.timeNow());
      sleep(1);
      unit.recordEvent(EventType.findEventType(eventId2), null, "eventypeId2", ArgoUtils.timeNow());
      sleep(2);
      unit.recordEvent(EventType.findEventType(eventId3), null, "eventypeId3", ArgoUtils.timeNow());
    }).throwIfError();

    //Extract chargeable unit events and release the payment holds one by one
    sessionForYard1111().invokeRunnable(() -> {
      // The visit is reloaded in this transaction before extraction.
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      UnitEventExtractor extractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
      // The extractor receives the one-element ufvGkey array directly as its list of visit keys.
      extractor.extractUnitEvents(ufvGkey);
      // Exactly one chargeable event is expected for each of the three billable event types.
      List<ChargeableUnitEvent> cueList = getCueForUfv(ufvGkey[0], eventList);
      assertTrue(cueList.size() == 3);
      for (ChargeableUnitEvent cue : cueList) {
        // The unit is loaded by its domain class and the unit key stored on the chargeable event,
        // then held in a one-element array because the lambda can't assign a local.
        logicalEntity[0] = (LogicalEntity) HibernateApi.getInstance().get(LogicalEntityEnum.UNIT.getDomainClass(), cue.getBexuUnitGkey());
        // Each release uses the event key of the extracted event, so three events should release
        // three holds.
        servicesMgr.releasePaymentHold(cue.getEventGkey(), logicalEntity[0]);
      }
    }).throwIfError();

    //Make sure all holds has been released.
    sessionForYard1111().invokeRunnable(() -> {
      // Counts Veto rows for the unit class and this unit's key; three released holds should give
      // exactly 3.
      DomainQuery dq = QueryUtils.createDomainQuery("Veto")
          .addDqPredicate(PredicateFactory.eq(ServicesField.VETO_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT))
          .addDqPredicate(PredicateFactory.eq(ServicesField.VETO_APPLIED_TO_PRIMARY_KEY, unitGkey[0]));
      int countByDomainQuery = _hibernateApi.findCountByDomainQuery(dq);
      assertEquals("vetoed flags released- " + countByDomainQuery, 3, countByDomainQuery);
    }).throwIfError();

  }

  /**
   * Get the ChargeableUnitEvent fall into the event list for ufv, newest first.
   */
  private List getCueForUfv(Serializable inUfvGkey, List inEventList) {
    // Selects chargeable events whose event type is in inEventList and whose visit key equals
    // inUfvGkey; any other event on the visit is left out.
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_EVENT_TYPE, inEventList))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey));

    // Sorting by descending gkey puts the highest key first; the caller only counts the result and
    // loops over it.
    dq.addDqOrdering(Ordering.desc(ArgoExtractField.BEXU_GKEY));
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

}
