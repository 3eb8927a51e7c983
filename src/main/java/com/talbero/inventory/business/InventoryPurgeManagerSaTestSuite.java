/*
 * Integration tests for InventoryPurgeManager's purge queries and for the purge bean, run against
 * persisted yard data. Each test builds its data over several separate sessionForYard1111
 * transactions and carries gkeys from one step to the next in one-element arrays or a map, because
 * the anonymous callbacks and lambdas can only capture effectively final locals. Records are then
 * aged by writing a date from getValidDateForPurging into create times, state-change times,
 * horizons or raw timestamp columns. The test then either reads a named purge query's results or
 * runs invokePurgeBean and counts what is left. Complex-level settings are changed through
 * sessionForCpx11 and, in most tests, set back to null in a finally block; tearDown and
 * clearTestData remove the shared fixed-id units and the test equip type.
 */
package com.talbero.inventory.business;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.TestArchiveSetting;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.ArchivePurgeStateTable;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ArchiveImportDeliveryOrder;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesArchiveField;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.testng.Assert;

/**
 * Test cases for inventory purging
 */
public class InventoryPurgeManagerSaTestSuite extends AbstractInventoryTestCase {

  /**
   * Passes the test name straight up to AbstractInventoryTestCase.
   */
  public InventoryPurgeManagerSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Fixed container ids shared by the advised/departed and chassis-event exercises. clearTestData
   * purges any unit using these ids at the start of each exercise and again in tearDown, so a
   * rerun never finds units left from an earlier run.
   */
  private final String _ctrId = "ACWU123402";
  private final String _ctrId2 = "ACWU123403";
  /**
   * Chassis id that exerciseChassisUnitEventPurge creates with the _eqTypeId equip type and
   * attaches to the _ctrId container.
   */
  private final String _chsId = "ACWZ011";
  /**
   * Equip type id whose cassette and bomb cart flags are rewritten on every chassis run.
   * clearTestData deletes the type, so each run starts from whatever flags that run sets.
   */
  private final String _eqTypeId = "TCQU1";

  /**
   * The base teardown runs first and clearTestData after it, so the fixed-id units and the equip
   * type are removed even when a test fails part way.
   */
  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
    clearTestData();
  }

  /**
   * A single event record should be found when the chassis utilized in the make is a cassette
   */
  public void testCassetteUnitEventPurge() {
    // Cassette flag set, bomb cart flag clear, active chassis: the bombcart/cassette event query
    // is expected to return exactly one event.
    exerciseChassisUnitEventPurge(false, true, 1, false);
  }

  /**
   * A single event record should be found when the chassis utilized in the make is a Non-active cassette
   */
  public void testNonActiveCassetteUnitEventPurge() {
    // Same flags as the cassette case, but the chassis is marked OBSOLETE. The expected count is
    // still one, so the chassis life-cycle state must not change what the query returns.
    exerciseChassisUnitEventPurge(false, true, 1, true);
  }

  /**
   * A single event record should be found when the chassis utilized in the make is a Bombcart
   */
  public void testBombcartUnitEventPurge() {
    // Bomb cart flag set, cassette flag clear: one event expected, the same as the cassette case.
    exerciseChassisUnitEventPurge(true, false, 1, false);
  }

  /**
   * No event record should be found by the bombcart/cassette event purge when the chassis is neither
   * a bombcart nor a cassette.
   */
  public void testNotBombcartOrCassetteUnitEventPurge() {
    // Both flags clear, so the same aged chassis event must not be returned at all.
    exerciseChassisUnitEventPurge( /* bombcart */false, /* cassette */false, 0, false);
  }

  /**
   * <li>UFV advised and departed(its ib ufv).</li> <li>Promote Unit category to import.</li>
   * <li>Expected : Both units are found by the advised/departed import purge query.</li>
   */
  public void testAdvisedDepartedUfvPurge() {
    // All setup and assertions live in exerciseAdvisedDepartedUnitPurge, which the test runner
    // does not pick up as a test on its own.
    exerciseAdvisedDepartedUnitPurge();
  }

  /**
   * Test CUE must be deleted after a unit purge.
   *
   */
  public void testUnitPurgeCallBack() {
    // Each one-element array carries a value out of one transaction into the next, because the
    // anonymous callbacks can only capture final locals. Later steps reload entities from these
    // keys rather than reusing objects from an earlier session.
    final Serializable[]unitGkey = new Serializable[1];
    final Serializable[]eventTypeGkey = new Serializable[1];
    final Serializable[]serviceEventGkey = new Serializable[1];
    final String[]serviceEventId= new String[1];

    final String ctrId = "GANU0008921";
    // Only CUEs in QUEUED status are counted by isCUEExistsByStatus, so the before and after
    // checks both look for the same queued record.
    final String[] allowedStates = {"QUEUED"};
    // First transaction: create an advised unit and a billable event type, and commit both so that
    // the next session can hydrate them by gkey.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        try {
          UnitFacilityVisit ufvAdvised = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
          Unit unit = ufvAdvised.getUfvUnit();
          assertNotNull(unit);
          unitGkey[0] = unit.getUnitGkey();
          // findOrCreate reuses a PAINT_EVENT type left by an earlier run instead of failing on a
          // duplicate.
          EventType eventType = EventType.findOrCreateBillableEventType("PAINT_EVENT", "container painting", LogicalEntityEnum.UNIT, null);
          eventTypeGkey[0] = eventType.getEvnttypeGkey();
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    }));
    // Second transaction: record the event on the unit and extract it as a prepay CUE. Doing this
    // in its own commit means the third step sees the CUE as persisted data.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Unit u = Unit.hydrate(unitGkey[0]);
        EventType eveType = EventType.hydrate(eventTypeGkey[0]);
        // The returned event's gkey and type id are the two keys that isCUEExistsByStatus uses in
        // the third step.
        IEvent iEvent = u.recordUnitEvent(eveType, null, "Record_painiting_done");
        assertNotNull(iEvent);
        // Extraction is what produces the CUE. If it does not, the first assertion of the next
        // step fails with "CUE not Extracted" before any purge runs.
        u.extactPrePayEvent(iEvent);
        serviceEventGkey[0] = (Serializable)iEvent.getEventGKey();
        serviceEventId[0] = iEvent.getEventTypeId();
      }
    }));
    // Third transaction: the existence check, the purge and the absence check all run in one
    // session, so the final check sees the purge's changes before commit.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        assertTrue("CUE not Extracted", ChargeableUnitEvent.isCUEExistsByStatus(serviceEventGkey[0],serviceEventId[0], allowedStates));
        // The one-element unitGkey array is passed as the whole batch. An empty violation list is
        // taken as a clean purge of that single unit.
        List<MetafieldUserMessage> listOfViolation = getUnitManager().purgeUnitsByBatch(unitGkey);
        assertTrue(listOfViolation.isEmpty());
        // The CUE must be gone right after the unit purge, which shows the purge removes the
        // unit's queued CUEs along with it.
        assertFalse("CUE not deleted", ChargeableUnitEvent.isCUEExistsByStatus(serviceEventGkey[0],serviceEventId[0], allowedStates));
      }
    }));
  }

  /**
   * <li>UFV advised and departed(its ib ufv).</li> <li>Promote unit category to import.</li>
   * <li>Expected : Both units are returned by the advised/departed import purge query.</li>
   */
  @SuppressWarnings("unchecked")
  public void exerciseAdvisedDepartedUnitPurge() {
		// Removes any units left on _ctrId and _ctrId2 so that makeUfv builds fresh units with the
		// states set below.
		clearTestData();

	// One back-dated value serves for every time field of both units. The test relies on it lying
	// before the cutoff that the PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN setting gives the
	// import purge query.
	final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

    //export ufv
	TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		protected void doInTransaction() {
			try {
				// Advised unit: its last state change and UFV create time are both back-dated and
				// its category is promoted to IMPORT. These are the fields the advised side of the
				// combined query is expected to match on.
				UnitFacilityVisit ufvAdvised = makeUfv(_ctrId, UfvTransitStateEnum.S10_ADVISED);
				Unit unit = ufvAdvised.getUfvUnit();
				assertNotNull(unit);
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCutoff);
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				ufvAdvised.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);
				ufvAdvised.setFieldValue(InventoryField.UFV_CREATE_TIME, dateBeforeCutoff);
			}
			catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}
	}));

    //ib ufv
	TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		// Departed unit built the same way, but with time in and time out back-dated instead of
		// the create time, and its visit state set to DEPARTED.
		@SuppressWarnings("unchecked")
		protected void doInTransaction()
		{
			try {
				UnitFacilityVisit ufvDeparted = makeUfv(_ctrId2, UfvTransitStateEnum.S70_DEPARTED);
				Unit unit = ufvDeparted.getUfvUnit();
				assertNotNull(unit);
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCutoff);
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				ufvDeparted.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
				ufvDeparted.setFieldValue(InventoryField.UFV_TIME_IN, dateBeforeCutoff);
				// Time in and time out get the same date, so the visit looks like it arrived and
				// left on one back-dated instant.
				ufvDeparted.setFieldValue(InventoryField.UFV_TIME_OUT, dateBeforeCutoff);
			}
			catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}
	}));

	// Read-only step: the purge queries are built and run directly, so nothing is deleted and the
	// test checks only which units would be selected.
	TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		@SuppressWarnings("unchecked")
		protected void doInTransaction() {
			// A manager created with new is used here rather than a bean; only its query building
			// is exercised.
			InventoryPurgeManager ipm = new InventoryPurgeManager();

			// The current time is passed as the reference point from which the queries work out
			// their cutoffs.
			Map<String, PurgeQuery> purgeQueries = ipm.getPurgeQueries(getTestUserContextAtYrd1111(),
					System.currentTimeMillis());

			// The query is looked up by its registered name. A missing name gives null, and the
			// next line then fails the test with a NullPointerException.
			PurgeQuery pq = purgeQueries.get("InventoryPurgeUnitImportDepartedAdvised");
			DomainQuery dq = pq.getDomainQuery();
			List<Unit> units = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

			// The query runs over the whole yard, so units from other tests may also match. The
			// result is checked as non-empty and then narrowed to the two ids made here.
			assertFalse("expected to find purge units", units.isEmpty());

			List<Unit> matching = units.stream()
					.filter(u ->
							u.getUnitId().equals(_ctrId) ||
									u.getUnitId().equals(_ctrId2)
					)
					.collect(Collectors.toList());

			// Two matches show that one query covers both the advised and the departed import
			// unit.
			assertEquals(2, matching.size());
		}
	}));
  }

  /**
   * The idea here is to create 2 unit records (1 of them non-cassette, non-bomb cart, and 1 that is bomb cart or
   * cassette) and then create events for them.
   * @param inIsBombcart - whether or not we're creating a bombcart
   * @param inIsCassette - whether or not we're creating a cassette
   * @param inExpectedRecords - the number of expected records found by the purge query
   * @param inIsObsoleteEquipment - whether or not we're using an obsolete equipment type
   */
  public void exerciseChassisUnitEventPurge( final boolean inIsBombcart, final boolean inIsCassette, final int inExpectedRecords, final boolean inIsObsoleteEquipment) {

    // Removes leftover units on the three fixed ids and the test equip type, so the event counts
    // below start from nothing.
    clearTestData();

    // The container goes into the yard first so that a chassis can later be attached to it at its
    // location.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          makeUfv(_ctrId, UfvTransitStateEnum.S40_YARD);
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    }));

    // The flags on the equip type decide whether the chassis counts as a bomb cart, a cassette or
    // neither. Setting both on every run keeps one case from carrying over into the next.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        EquipType equipType = EquipType.findOrCreateEquipType(_eqTypeId);
        equipType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE, inIsCassette);
        equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART, inIsBombcart);

        try {
          // The chassis takes its type from _eqTypeId. When requested it is then made OBSOLETE,
          // which the non-active cassette case checks has no effect on the query.
          Chassis chassis = findOrCreateTestChassis(_chsId, _eqTypeId);
          if (inIsObsoleteEquipment) {
            chassis.setEqLifeCycleState(LifeCycleStateEnum.OBSOLETE);
          }
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    }));

    // The chassis is given its own in-yard UFV, so it exists as a unit that the container can
    // attach as carriage.
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(_chsId));
      }
    }));

    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Both units are reloaded into this session before the attach. The chassis reload is made
        // only for that effect; its result is not used.
        Unit ctrUnit = reloadUnitById(_ctrId);
        reloadUnitById(_chsId);
        // Attach the chassis to the container.
        try {
          // Together with the chassis's yard visit, this attach and the detach in the next step
          // leave the four chassis events asserted below.
          ctrUnit.validateLocationAndAttachEquipment(_chsId, EqUnitRoleEnum.CARRIAGE, true, false);
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    }));

    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit ctrUnit = reloadUnitById(_ctrId);
        reloadUnitById(_chsId);
        // Detach the chassis from the container.
        try {
          // Detaching in a separate transaction commits the attach and the detach as separate
          // changes.
          ctrUnit.detachCarriage("Detach stuff");
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    }));

    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @SuppressWarnings("unchecked")
		  protected void doInTransaction() {

        // Events are matched by the chassis's natural key, that is its id, so the count covers
        // every event recorded against that id.
        final DomainQuery dq = QueryUtils.createDomainQuery("Event")
            .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_NATURAL_KEY, _chsId));
        final List<Event> events = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Exactly four chassis events must exist before any are aged; a different count means
        // setup changed and the expected purge counts no longer hold.
        Assert.assertEquals(4, events.size());

        // Four weeks back from now. Only the first chassis event is moved to this date, so at most
        // one chassis event is old enough to purge; the test relies on four weeks lying past the
        // query's cutoff.
        LocalDateTime ldt = LocalDateTime.now().minus(4L, ChronoUnit.WEEKS);
        Date horizon = Date.from( ldt.atZone( ZoneId.systemDefault() ).toInstant() );
        (events.get(0)).setFieldValue(ServicesField.EVNT_APPLIED_DATE, horizon);

        //Update existing unit events
        DomainQuery dqUnit = QueryUtils.createDomainQuery("Event")
          .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_NATURAL_KEY, _ctrId));
        // The container's first event is aged too. The container is neither bomb cart nor
        // cassette, so an expected count of one also shows this event is not picked up.
        final List<Event> containerEvents = HibernateApi.getInstance().findEntitiesByDomainQuery(dqUnit);
        (containerEvents.get(0)).setFieldValue(ServicesField.EVNT_APPLIED_DATE, horizon);
      }
    }));

  	// Runs the bombcart/cassette event query by name and compares its whole result with the
  	// expected count for the current flags.
  	TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        InventoryPurgeManager ipm = new InventoryPurgeManager();

        Map<String, PurgeQuery> purgeQueries = ipm.getPurgeQueries(getTestUserContextAtYrd1111(),
          System.currentTimeMillis());

        PurgeQuery pq = purgeQueries.get("InventoryPurgeUnitBombcartEvent");
        DomainQuery dq = pq.getDomainQuery();
        // The count covers every matching event in the database, not only this chassis's, so the
        // expectation assumes no other aged bomb cart or cassette events exist.
        List<Event> events = (List<Event>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        assertEquals(inExpectedRecords, events.size());
      }
    })
  );}

  public void testConcurrentExecution() {
    // Archiving before purge is turned off and the purge is run with CONCURRENT_PURGE_THREADS
    // threads, so the whole batch is deleted by several threads at once.
    final List<TestArchiveSetting> archiveSettingConfigList = Lists.newArrayList(
            new TestArchiveSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, false),
            new TestArchiveSetting(ArgoConfig.PURGE_EXECUTION_THREADS, CONCURRENT_PURGE_THREADS));

    try {
      // Settings are applied at complex scope through sessionForCpx11. The finally block sets each
      // one back to null.
      sessionForCpx11().invokeRunnable(() -> {
        Map<Config, Object> map = archiveSettingConfigList.stream()
                .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));

        map.forEach((inConfig, inValue) -> setSetting(inConfig, inValue));
      });

      // Twenty units are made, enough to give each of the eight purge threads some work.
      final int unitIdsToGenerate = 20;
      final List<Serializable> advisedUfvGkeyList;
      final List<Serializable> unitGkeyList;

      // Unique container ids keep these units clear of leftovers and of other tests that use fixed
      // ids.
      final Set<String> containerIdList = ArgoTestUtil.getUniqueContainerIds(unitIdsToGenerate);
      final String[] ctrIds = containerIdList.toArray(new String[containerIdList.size()]);
      advisedUfvGkeyList = new ArrayList<>(unitIdsToGenerate);
      unitGkeyList = new ArrayList<>(unitIdsToGenerate);

      // Each unit is made in its own transaction, and throwIfError stops the loop at the first
      // failure. The two lists fill in the same order, one entry per unit.
      for (int i = 0; i < unitIdsToGenerate; i++) {
        // Copy of the loop index, because the lambda can only capture an effectively final value.
        final int ctrCount = i;
        sessionForYard1111().invokeRunnable(() -> {
          final UnitFacilityVisit ufv = makeUfv(ctrIds[ctrCount], UfvTransitStateEnum.S10_ADVISED);
          assertNotNull(ufv);

          unitGkeyList.add(ufv.getUfvUnit().getUnitGkey());
          advisedUfvGkeyList.add(ufv.getUfvGkey());
        }).throwIfError();
      }

      // One count query over every created unit gkey is reused both before and after the purge.
      DomainQuery dq = QueryUtils.createDomainQuery("Unit")
              .addDqPredicate(PredicateFactory.in(UnitField.UNIT_GKEY, unitGkeyList.toArray(new Serializable[]{unitGkeyList.size()})));

      // All twenty units must be present before the purge, so a count of zero afterwards can only
      // come from the purge.
      sessionForYard1111().invokeRunnable(() -> {
        int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
        assertTrue(countByDomainQuery == 20);
      }).throwIfError();

      // The create time of every advised UFV is back-dated in one CRUD request rather than one
      // transaction per unit. The date is derived from the advised-imports retain setting.
      Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
      FieldChanges changes = new FieldChanges();
      changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
      // One CrudOperation applies the same FieldChanges to every UFV gkey in the array.
      CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes,
              advisedUfvGkeyList.toArray(new Serializable[]{advisedUfvGkeyList.size()}));
      BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
      request.addCrudOperation(crud);
      // The request runs through CrudDelegate under the invUpdateDetails name; the next assertion
      // fails the test if any update is rejected.
      BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
      assertTrueResponseSuccess(response);

      // Runs the purge bean while the thread-count setting from the start of the test is still in
      // place.
      invokePurgeBean();

      // Zero units left means the threads together purged every unit in the batch.
      sessionForYard1111().invokeRunnable(() -> {
        int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
        assertTrue("Unit not Purged count: " + countByDomainQuery, countByDomainQuery == 0);
      }).throwIfError();


    } finally {
      // Runs whether or not the test passed, so later tests do not inherit the archive and thread
      // settings.
      sessionForCpx11().invokeRunnable(() -> {
        Map<Config, Object> map = archiveSettingConfigList.stream()
                .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));

        map.forEach((inConfig, inValue) -> setSetting(inConfig, null));
      });
    }

  }

  /*
    Purges a departed through unit that carries a rectify event with field changes, with
    ARCHIVE_UNITS_PRIOR_TO_PURGE turned on, and verifies that the unit and all its events are archived.
   */
  public void testPurgeUnitWithSrvEvntFieldChanges() {
      // Fixed unit, vessel visit and line ids; leftovers on the unit and visit ids are purged
      // first so that each run starts clean.
      final String ctrId = "PSEFC172330";
      final String cvId = "PSEVV";
      final String lineId = "APL";
      // Shared between transactions: UFV, unit and visit gkeys, plus the unit's event count that
      // the archive check compares against.
      final Map<String, Object> resultMap = new HashMap<>();

    // Archiving before purge is switched on, so the purge must copy the unit and its events to
    // archive tables before deleting them.
    List<TestArchiveSetting> archiveSettingConfigList = Lists.newArrayList(
            new TestArchiveSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, true));

    try {
      sessionForCpx11().invokeRunnable(() -> {
        Map<Config, Object> map = archiveSettingConfigList.stream()
                .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));

        map.forEach((inConfig, inValue) -> setSetting(inConfig, inValue));
      });

      // Clears the unit and the carrier visit left from an earlier run before the visit is created
      // again with the same id.
      sessionForYard1111().invokeRunnable(() -> {
        purgeUnitsByEqId(ctrId);
        purgeCarrierVisit(cvId);
      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {
        final CarrierVisit cv = createTestVesselVisit(cvId, lineId);
        Long cvGkey = cv.getCvGkey();
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        try {
          // The same visit is passed as both the inbound and the outbound carrier. Together with
          // the THROUGH category, this makes the unit arrive and leave on one vessel.
          final UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, cv, cv, cv.getCarrierVisitPosition());
          ufv.getUfvUnit().updateCategory(UnitCategoryEnum.THROUGH);

          assertNotNull(ufv);

          resultMap.put("UFV_GKEY", ufv.getUfvGkey());
          resultMap.put("UNIT_GKEY", ufv.getUfvUnit().getUnitGkey());
          resultMap.put("CV_GKEY", cvGkey);
        } catch (BizViolation inBizViolation) {
          failOnException("Make unit Failed", inBizViolation);
        }
      }).throwIfError();

      // The visit is skipped to COMPLETE and then made to depart, which moves its onboard units to
      // departed at the current time.
      sessionForYard1111().invokeRunnable(() -> {
        Date actualTimeToDepart = ArgoUtils.timeNow();
        Long cvGkey = (Long)resultMap.get("CV_GKEY");
        CarrierVisit carrierVisit = CarrierVisit.loadByGkey(cvGkey);
        carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

        try {
          cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, carrierVisit, actualTimeToDepart, false);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {
        UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, (Serializable) resultMap.get("UFV_GKEY"));

        try {
          //Add a Direct Event for a departed Unit
          RectifyParms parms = new RectifyParms();
          parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
          parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
          parms.setTimeOfLoading(ArgoUtils.timeNow());
          ufv.rectify(parms);

          //Move the UFV horizon to past, so that the Unit will be eligible for purging

          final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_THROUGH_ACTUAL_DAYS_TO_RETAIN);
          // getLongTimeOut turns the back-dated date into the long form that the UFV horizon field
          // holds, which makes the unit eligible for the departed-through purge.
          ufv.setFieldValue(InventoryField.UFV_HORIZON, DateUtil.getLongTimeOut(dateBeforeCutoff));
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }).throwIfError();


      //Make sure a Service Event with Field Changes is created for the Unit.
      sessionForYard1111().invokeRunnable(() -> {
        // Finds every event applied to this unit, by entity class and primary key, and looks for a
        // UNIT_RECTIFY event among them.
        DomainQuery dq1 = QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT)).
                        addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, resultMap.get("UNIT_GKEY")));
        List<Event> events = _hibernateApi.findEntitiesByDomainQuery(dq1);

        boolean isUnitRectifyIdentified = false;
        for (Event event : events) {

          // Other event types are skipped. The first rectify event must have a non-empty set of
          // field changes, and the search stops there.
          if (!EventEnum.UNIT_RECTIFY.getKey().equals(event.getEventTypeId())) {
            continue;
          }

          Set fieldChanges = event.getFieldChanges();
          assertNotNull(fieldChanges);
          assertFalse(fieldChanges.isEmpty());
          isUnitRectifyIdentified = true;
          break;
        }

        assertTrue(isUnitRectifyIdentified);

        // The total number of the unit's events, not only the rectify one, is kept so that the
        // archive can be checked for all of them.
        resultMap.put("UNIT_EVENTS_COUNT", events.size());
      }).throwIfError();

      // Count query on the single unit gkey, used to show one unit before the purge and none after
      // it.
      DomainQuery dq = QueryUtils.createDomainQuery("Unit").
              addDqPredicate(PredicateFactory.eq(UnitField.UNIT_GKEY, (Serializable) resultMap.get("UNIT_GKEY")));

      sessionForYard1111().invokeRunnable(() -> {
        int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
        assertTrue(countByDomainQuery == 1);
      }).throwIfError();

      invokePurgeBean();

      sessionForYard1111().invokeRunnable(() -> {
        int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
        assertTrue("Unit not Purged count: " + countByDomainQuery, countByDomainQuery == 0);
      }).throwIfError();

      //The purged unit and its events must have been archived.
      sessionForYard1111().invokeRunnable(() -> {
        // The archived unit is found by id and original gkey. getUniqueEntityByDomainQuery needs
        // at most one match.
        DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveUnit").
                addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY, (Serializable) resultMap.get("UNIT_GKEY")));
        ArchiveUnit archiveUnit = (ArchiveUnit) HibernateApi.getInstance().getUniqueEntityByDomainQuery( archiveDq);

        assertNotNull("Archive unit not found: " + ctrId, archiveUnit);

        // Archived events are matched on the original unit gkey, the same key used to count the
        // live events before the purge.
        archiveDq = QueryUtils.createDomainQuery("ArchiveEvent")
                .addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT)).
                        addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_PRIMARY_KEY, (Serializable) resultMap.get("UNIT_GKEY")));
        List<ArchiveEvent> events = _hibernateApi.findEntitiesByDomainQuery(archiveDq);

        //Every event of the Unit must have an archived counterpart.
        assertEquals(resultMap.get("UNIT_EVENTS_COUNT"),events.size());

      }).throwIfError();

    } finally {
      // Resets the archive setting to null even when an assertion above failed.
      sessionForCpx11().invokeRunnable(() -> {
        Map<Config, Object> map = archiveSettingConfigList.stream()
                .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));

        map.forEach((inConfig, inValue) -> setSetting(inConfig, null));
      });
    }
  }

  /**
   * Purges every unit using the chassis and the two container ids, then deletes the test equip
   * type. It runs at the start of each chassis or advised/departed exercise and again in tearDown.
   */
  private void clearTestData() {
    TestUtils.assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        purgeUnitsByEqId(_chsId);
        purgeUnitsByEqId(_ctrId);
        purgeUnitsByEqId(_ctrId2);

        // findEquipType gives null when the type does not exist, for example after an earlier
        // clean-up, so the delete is skipped then.
        EquipType et = EquipType.findEquipType(_eqTypeId);
        if (et != null) {
          HibernateApi.getInstance().delete(et);
        }
      }
    }));
  }

  /**
   * To verify that the move events of a departed unit are purged along with the unit
   * Step1: Create Vessel Visit
   * Step2: Create an in-yard Unit
   * Step3: Create Vessel Load move
   * Step4: Depart Vessel
   * Step5: Update Unit departed horizon as past relative to current System date
   * Step6: Purge unit.
   * Expectation:  Unit and its UNIT_LOAD move event are purged
   */
  public void testVerifyMoveEventPurged() {

    final String ctrId = "POAU111361";
    final String lineId = "POA";
    final String vesId = "POAV1";
    final String vcId = "POAC";

    // One-element holders for keys and the horizon value passed from the setup transaction to the
    // purge-trigger transaction.
    final Long[] ufvGkey = new Long[1];
    final Long[] unitGkey = new Long[1];
    final long[] cutoffHorizon = new long[1];

    // A date derived from the departed-storage retain setting. The unit is never given a category,
    // and the test relies on this date being past the cutoff that applies to it.
    final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_STORAGE_ACTUAL_DAYS_TO_RETAIN);

    // Removes the unit and vessel visit left from an earlier run, since both ids are fixed.
    sessionForYard1111().invokeRunnable(() -> {
      purgeUnitsByEqId(ctrId);
      purgeCarrierVisit(vesId);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      try {
        //Create vessel visit
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull(lineOperator);
        CarrierService service = CarrierService.findCarrierService(lineId);
        if (service == null) {
          service = CarrierService.createCarrierService(lineId, lineId, LocTypeEnum.VESSEL, getCarrierItinerary1());
        }

        final VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
        // Builds the test vessel visit with the given ids. The remaining string arguments reuse
        // vesId and lineId-based values, and the last argument is null.
        CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineId
                , vesId, vesId, vesId, vesId, vesId, lineId + "22", lineId + "D23", null);
        assertNotNull("CarrierVisit not found", cv);
        // The visit arrives and gains a carrier call in its itinerary before any unit is loaded
        // onto it.
        cv.arriveToFacility(ArgoUtils.timeNow());
        VisitDetails visitDetails = cv.getCvCvd();
        assertNotNull("Vessel visit details is null", visitDetails);
        visitDetails.getCvdItinerary().addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX", "SIN", "HKG"});

        final Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(container);
        // setDataSource binds TransactionParms when none is bound, then sets the thread's data
        // source for the moves that follow.
        setDataSource(DataSourceEnum.AUTOMATION);

        //Create Inyard Unit
        final UnitFacilityVisit yardUfv = createInYardUfv(container, "A15.35");
        assertNotNull(yardUfv);
        ufvGkey[0] = yardUfv.getUfvGkey();

        //Verify Unit transistate
        assertEquals(UfvTransitStateEnum.S40_YARD, yardUfv.getUfvTransitState());

        //Create VesselLoad move to the Unit.
        yardUfv.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
        MoveInfoBean vesLoad = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
        // The load is what records the UNIT_LOAD move event that must later be purged with the
        // unit.
        getMngr().loadUnitToOutboundVisit(yardUfv, cv, vesLoad, "1.234", null);
        // The data source is set again after the load; the visit is then completed so that it can
        // depart.
        setDataSource(DataSourceEnum.AUTOMATION);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

        // A two-second pause between the load and the departure.
        sleep(2);
        //Depart the vessel
        final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        // Departing the visit moves the loaded unit to S70_DEPARTED, which the next transaction
        // asserts.
        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, ArgoUtils.timeNow(), false);


      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }

    }).throwIfError();

    //Trigger purge by updating unit's Horizon
    sessionForYard1111().invokeRunnable(() -> {

      // The departed state and the existence of the UNIT_LOAD move event are both checked before
      // the purge, so that the absence check afterwards has meaning.
      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      final Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      unitGkey[0] = unit.getUnitGkey();
      assertEquals(UfvTransitStateEnum.S70_DEPARTED,ufv.getUfvTransitState());

       final EventType unitLoadEvent = EventType.resolveIEventType(EventEnum.UNIT_LOAD);
      assertNotNull("UNIT_LOAD move event is not found", unitLoadEvent);

      MoveEvent lastMoveEvent = MoveEvent.getLastMoveEvent(ufv, unitLoadEvent);
      assertNotNull("UNIT_LOAD move event is not found",lastMoveEvent);

      // The back-dated date is turned into the horizon's long form and stored on the UFV, making
      // the departed unit purgeable.
      cutoffHorizon[0] = DateUtil.getLongTimeOut(dateBeforeCutoff);

      ufv.setFieldValue(InventoryField.UFV_HORIZON, cutoffHorizon[0]);

    }).throwIfError();

    // Runs the purge bean over the whole yard, which includes this unit.
    invokePurgeBean();

    sessionForYard1111().invokeRunnable(() -> {

      // The container itself remains after the purge; only the units using it are removed.
      final Container container = Container.findContainer(ctrId);
      assertNotNull(container);
      Collection allUnitsUsingEq = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
      assertEquals(0, allUnitsUsingEq.size());

      final EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_LOAD);
      assertNotNull(eventType);

      // getMoveEvent gives null when no UNIT_LOAD move event remains for the purged UFV gkey.
      assertNull("UNIT_LOAD Move event is not purged", getMoveEvent(ufvGkey[0], eventType));

    }).throwIfError();

  }

  /**
   * To verify a purge happened for a Departed unit having ARGO.BILLING.001 as N4_WS_BILLING_URL has space
   * Step1: Create Vessel Visit
   * Step2: Create an in-yard export Unit
   * Step3: Create Vessel Load move
   * Step4: Depart Vessel and extract unit events
   * Step5: Update Unit departed horizon as past relative to current System date
   * Step6: Purge unit.
   * Expectation:  Unit should be successfully purged
   */
  public void testVerifyUnitIsPurgedIfARGOBILLING001HasEmptyValue() {

    // Fixed ids again, cleared first; the unit is made EXPORT so that the departed-exports retain
    // date applies.
    final String ctrId = "TCPU136013";
    final String lineId = "TCP";
    final String vesId = "TCPV1";
    final String vcId = "TCPC";

    final Long[] ufvGkey = new Long[1];
    final Long[] unitGkey = new Long[1];
    final long[] cutoffHorizon = new long[1];

    // A date derived from the departed-exports retain setting, matching the EXPORT category set
    // below.
    final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_EXPORTS_ACTUAL_DAYS_TO_RETAIN);

    sessionForYard1111().invokeRunnable(() -> {
      purgeUnitsByEqId(ctrId);
      purgeCarrierVisit(vesId);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      try {
        //Create vessel visit
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull(lineOperator);
        CarrierService service = CarrierService.findCarrierService(lineId);
        if (service == null) {
          service = CarrierService.createCarrierService(lineId, lineId, LocTypeEnum.VESSEL, getCarrierItinerary1());
        }

        final VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
        CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineId
            , vesId, vesId, vesId, vesId, vesId, lineId + "22", lineId + "23", null);
        assertNotNull("CarrierVisit not found", cv);
        cv.arriveToFacility(ArgoUtils.timeNow());
        VisitDetails visitDetails = cv.getCvCvd();
        assertNotNull("Vessel visit details is null", visitDetails);
        visitDetails.getCvdItinerary().addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX", "SIN", "HKG"});

        final Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(container);
        setDataSource(DataSourceEnum.AUTOMATION);

        //Create Inyard Unit
        final UnitFacilityVisit yardUfv = createInYardUfv(container, "A15.36");
        assertNotNull(yardUfv);
        ufvGkey[0] = yardUfv.getUfvGkey();

        final Unit ufvUnit = yardUfv.getUfvUnit();
        assertNotNull(ufvUnit);
        ufvUnit.updateCategory(UnitCategoryEnum.EXPORT);

        //Verify Unit transistate
        assertEquals(UfvTransitStateEnum.S40_YARD, yardUfv.getUfvTransitState());

        //Create VesselLoad move to the Unit.
        yardUfv.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
        MoveInfoBean vesLoad = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
        getMngr().loadUnitToOutboundVisit(yardUfv, cv, vesLoad, "1.235", null);
        setDataSource(DataSourceEnum.AUTOMATION);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

        sleep(2);
        //Depart the vessel
        final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, ArgoUtils.timeNow(), false);

        // Extracts the UFV's events into CUEs. The next transaction requires at least one and
        // requires every one to be QUEUED.
        getEventExtractor().extractUnitEvents(new Serializable[]{ufvGkey[0]});

      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }

    }).throwIfError();

    //Trigger purge by updating unit's Horizon
    sessionForYard1111().invokeRunnable(() -> {

      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      final Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      unitGkey[0] = unit.getUnitGkey();
      assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());

      cutoffHorizon[0] = DateUtil.getLongTimeOut(dateBeforeCutoff);

      ufv.setFieldValue(InventoryField.UFV_HORIZON, cutoffHorizon[0]);

      // CUEs are looked up through the UFV object while the UFV still exists; after the purge they
      // are looked up by gkey instead.
      List<ChargeableUnitEvent> cues = UnitEventExtractManager.findExistingEventsByUfv(ufv);
      assertFalse("CUE not Extracted", cues.isEmpty());
      for(ChargeableUnitEvent cue:cues){
        assertEquals("QUEUED",cue.getBexuStatus());
      }
    }).throwIfError();

    //Update N4_WS_BILLING_URL to a blank value
    sessionForCpx11().invokeRunnable(() -> {
        // The billing URL is set to a single space. With that value the purge is expected to go
        // ahead despite the queued CUEs.
        setSetting(ArgoConfig.N4_WS_BILLING_URL, " ");
    }).throwIfError();

    // Runs the purge bean with the blank billing URL in place.
    invokePurgeBean();

    sessionForYard1111().invokeRunnable(() -> {

      final Container container = Container.findContainer(ctrId);
      assertNotNull(container);
      Collection allUnitsUsingEq = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
      // No unit uses the container any more, so the unit was purged.
      assertEquals(0, allUnitsUsingEq.size());

      // CUEs are looked up by the raw UFV gkey, which still works after the UFV is gone. A
      // non-empty list shows they outlive the unit purge.
      List cueList = findExistingEventsByUfvGkey(ufvGkey[0]);
      //CueList should not be empty
      assertTrue(!cueList.isEmpty());

    }).throwIfError();

  }

  /**
   * To verify a purge NOT happened for a Departed unit having ARGO.BILLING.001 has value
   * Step1: Stow plan the Unit and create Vessel Visit
   * Step2: Discharge the Unit from the vessel
   * Step3: Create Vessel Load move
   * Step4: Depart Vessel and extract unit events
   * Step5: Update Unit departed horizon as past relative to current System date
   * Step6: Purge unit.
   * Expectation:  Unit should not be purged and its CUEs should remain
   */
  public void testVerifyUnitIsNotPurgedIfARGOBILLING001HasValue() {

    // Unique ids for the unit and vessel, so this test does not collide with leftovers from the
    // fixed-id tests.
    final String ctrId = ArgoTestUtil.getUniqueId("TPPU");
    final String lineId = "TPP";
    final String vesId = ArgoTestUtil.getUniqueId("TPPV1", 1);
    final String vcId = "TPC";

    final Long[] unitGkey = new Long[1];
    final long[] cutoffHorizon = new long[1];
    final Long[] cvGkey = new Long[1];

    final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

    sessionForYard1111().invokeRunnable(() -> {
      purgeUnitsByEqId(ctrId);
      purgeCarrierVisit(vesId);
    }).throwIfError();

    // setStorageCueCpx runs first, then the billing URL is set to a non-blank value. With a value
    // present the purge is expected to keep the unit.
    setStorageCueCpx();
    sessionForCpx11().invokeRunnable(() -> {
        setSetting(ArgoConfig.N4_WS_BILLING_URL, "http://localhost:8280/billing/services/argoservice");
    }).throwIfError();

    // The unit is first created through a vessel stowplan request, and its UFV gkey is read back
    // from the response.
    FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vesId, lineId);
    stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID,lineId);
    final BizResponse response = stowPlanContainer(stowChanges);
    assertTrueResponseSuccess(response);
    final Serializable ufvGkey = extractUfvGkeyFromResponse(response);

    sessionForYard1111().invokeRunnable(() -> {

      //Create vessel visit
      LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
      assertNotNull(lineOperator);
      CarrierService service = CarrierService.findCarrierService(lineId);
      if (service == null) {
        service = CarrierService.createCarrierService(lineId, lineId, LocTypeEnum.VESSEL, getCarrierItinerary1());
      }

      final VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
      CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineId
          , vesId, vesId, vesId, vesId, vesId, lineId + "22", lineId + "23", null);
      assertNotNull("CarrierVisit not found", cv);
      cvGkey[0] = cv.getCvGkey();
      cv.arriveToFacility(ArgoUtils.timeNow());
      VisitDetails visitDetails = cv.getCvCvd();
      assertNotNull("Vessel visit details is null", visitDetails);
      visitDetails.getCvdItinerary().addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX", "SIN", "HKG"});

      // The stowplanned UFV gets a TERMINAL handling reason, the RESTOW restow type and this visit
      // as its outbound carrier, so after discharge it can be loaded back onto the same vessel.
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
      ufv.setFieldValue(InvField.UFV_HANDLING_REASON, HandlingReasonEnum.TERMINAL);
      ufv.setFieldValue(InvField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW);
      ufv.updateObCv(cv);

    }).throwIfError();

    // Discharging from the vessel puts the unit in the yard, which the next transaction asserts as
    // S40_YARD.
    final BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vesId, ctrId));
    assertTrueResponseSuccess(dischResponse);

    sessionForYard1111().invokeRunnable(() -> {

      try {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

        CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
        assertNotNull(cv);
        setDataSource(DataSourceEnum.AUTOMATION);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
        MoveInfoBean vesLoad = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
        // Load, complete and depart follow the same pattern as the other billing test, then the
        // events are extracted into CUEs.
        getMngr().loadUnitToOutboundVisit(ufv, cv, vesLoad, "1.235", null);
        setDataSource(DataSourceEnum.AUTOMATION);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);

        sleep(2);
        //Depart the vessel
        final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, ArgoUtils.timeNow(), false);

        getEventExtractor().extractUnitEvents(new Serializable[]{ufvGkey});
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }

    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
      final Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      unitGkey[0] = unit.getUnitGkey();
      assertEquals(UfvTransitStateEnum.S70_DEPARTED,ufv.getUfvTransitState());

      // The horizon is back-dated as in the other tests, so the unit would be purgeable if billing
      // did not hold it back.
      cutoffHorizon[0] = DateUtil.getLongTimeOut(dateBeforeCutoff);

      ufv.setFieldValue(InventoryField.UFV_HORIZON, cutoffHorizon[0]);

      List<ChargeableUnitEvent> cues = UnitEventExtractManager.findExistingEventsByUfv(ufv);
      assertFalse("CUE is not Extracted", cues.isEmpty());
      for(ChargeableUnitEvent cue:cues){
        assertEquals("QUEUED",cue.getBexuStatus());
      }
    }).throwIfError();

    // Runs the purge bean with the billing URL still set.
    invokePurgeBean();

    sessionForYard1111().invokeRunnable(() -> {

      final Container container = Container.findContainer(ctrId);
      assertNotNull(container);
      Collection allUnitsUsingEq = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
      //Unit Count should be 1
      assertEquals(1, allUnitsUsingEq.size());

      // The UFV gkey captured from the stowplan response is cast to Long for the lookup by gkey.
      List cueList = findExistingEventsByUfvGkey((Long)ufvGkey);
      //CueList should not be empty
      assertTrue(!cueList.isEmpty());

    }).throwIfError();

  }

  /**
   * Tests the purging of NoShow export units, one created in Advised state and one in Inbound state.
   Step 1: Make Units
   Step2: Move the units' last state change before the NoShow retain cutoff, then purge: units stay.
   Step3: Move the units' changed timestamp before the cutoff, then purge.
   Expectation: Both units are purged after Step3
  */

  public void testPurgeExportNoShowUnits()
  {     
    		
  final String ctrId1 = "EXPU0011231";
  final String ctrId2 = "EXPU0022231";
  final Serializable[] advisedUnitGkey = new Serializable[1];
  final Serializable[] inboundUnitGkey = new Serializable[1];
  
  // A date derived from the no-show retain setting, plus the same instant as a Timestamp for
  // writing raw database columns.
  final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_NOSHOW_UNITS_RETAIN_DAYS);
  final Timestamp timestamp = new Timestamp(dateBeforeCutoff.getTime());
  
  sessionForYard1111().invokeRunnable(() -> {

    // Create an advised ufv, so unit will have no show transit state
    UnitFacilityVisit exportAdvisedUfv = makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
    // Create an Inbound ufv, so unit will have (no show + InTransit state)
    UnitFacilityVisit exportInboundUfv = makeUfv(ctrId2, UfvTransitStateEnum.S20_INBOUND);

    // Updating unit category must be Export
    Unit exportAdvisedUnit = exportAdvisedUfv.getUfvUnit();
    // Primary keys are kept so that later transactions and the raw column updates can find the
    // units.
    advisedUnitGkey[0] = exportAdvisedUnit.getPrimaryKey();
    exportAdvisedUnit.updateCategory(UnitCategoryEnum.EXPORT);

    // Updating unit category must be Export
    Unit exportInboundUnit = exportInboundUfv.getUfvUnit();
    inboundUnitGkey[0] = exportInboundUnit.getPrimaryKey();
    exportInboundUnit.updateCategory(UnitCategoryEnum.EXPORT);
  }).throwIfError();

  sessionForYard1111().invokeRunnable(() -> {

    Unit advisedUnit = Unit.hydrate(advisedUnitGkey[0]);
    // Only the last state change is back-dated here. The first purge below must leave both units
    // in place.
    advisedUnit.setFieldValue(UnitField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCutoff);
    
    Unit inboundUnit = Unit.hydrate(inboundUnitGkey[0]);
    inboundUnit.setFieldValue(UnitField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCutoff);
    
  }).throwIfError();


  // First purge: with the changed column still current, neither unit may be removed.
  invokePurgeBean();

  // Count query on both unit gkeys, used after each purge run.
  DomainQuery dq = QueryUtils.createDomainQuery("Unit").
          addDqPredicate(PredicateFactory.in(UnitField.UNIT_GKEY, new Object[]{advisedUnitGkey[0], inboundUnitGkey[0]}));

  sessionForYard1111().invokeRunnable(() -> {
    int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
    // Both units must survive, showing a back-dated state-change time alone does not make a
    // no-show unit purgeable.
    assertEquals("Unit got Purged : Count is not 2 - count :" + countByDomainQuery, 2, countByDomainQuery);
  }).throwIfError();

  // The changed column of inv_unit is written directly in the database for both units, something
  // the field setters above do not do.
  updateTimeStampColumn("inv_unit", "changed", advisedUnitGkey[0], timestamp);
  updateTimeStampColumn("inv_unit", "changed", inboundUnitGkey[0], timestamp);
  
  // Second purge: with both timestamps past the cutoff, both units must be removed.
  invokePurgeBean();

  sessionForYard1111().invokeRunnable(() -> {
    int countByDomainQuery = HibernateApi.getInstance().findCountByDomainQuery(dq);
    assertEquals("Unit did not got Purged count: " + countByDomainQuery, 0, countByDomainQuery);
  }).throwIfError();
}

  public void testPurgeStateCountChangeForIDO() {

      // Unique ids per run, so each run makes its own line, IDO and unit.
      final String lineId = getUniqueId("SRIL", 2);
      final String idoId = getUniqueId("SRIDO", 2);
      final String unitId = getUniqueId("SRIU", 7);
      final Long[] totalPurged = new Long[1];
      final Long[] lastPurged = new Long[1];
      final Serializable[] idoGkey = new Serializable[1];

      // A date derived from the IDO retain setting, written later as a raw Timestamp into the IDO
      // created column.
      final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_IMPORT_DELIVERY_ORDER_DAYS_TO_RETAIN);
      final Timestamp timestamp = new Timestamp(dateBeforeCutoff.getTime());

      sessionForYard1111().invokeRunnable(() -> {

          ScopedBizUnit line = ScopedBizUnit.findOrCreateScopedBizUnit(lineId, BizRoleEnum.LINEOP);
          ImportDeliveryOrder ido = ImportDeliveryOrder.create(line, idoId);
          idoGkey[0] = ido.getPrimaryKey();
          // An inbound import unit points at the IDO through its delivery-order field, so the IDO
          // is still in use when the purge runs.
          UnitFacilityVisit ufv = makeUfv(unitId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.IMPORT);
          ufv.getUfvUnit().setFieldValue(UnitField.UNIT_IMPORT_DELIVERY_ORDER, ido.getIdoGkey());

      }).throwIfError();


      // First purge with the IDO still new. The purge state's total is recorded as a baseline,
      // with a missing row or total read as zero.
      invokePurgeBean();
      sessionForYard1111().invokeRunnable(() -> {

          ArchivePurgeStateTable idoPurgeState = ArchivePurgeStateTable.findArchivePurgeState("InventoryPurgeImportDeliveryOrder",
              getCpx11().getCpxId());
          if (idoPurgeState != null && idoPurgeState.getArchTotalPurged() != null) {
              totalPurged[0] = idoPurgeState.getArchTotalPurged();
          } else {
              totalPurged[0] = (long)0;
          }
          lastPurged[0] = idoPurgeState.getArchLastCount();
      }).throwIfError();

      // The IDO's created column is back-dated directly in the database, then the purge runs
      // again.
      updateTimeStampColumn("inv_import_delivery_orders", "created", idoGkey[0], timestamp);
      invokePurgeBean();
      sessionForYard1111().invokeRunnable(() -> {

          ArchivePurgeStateTable idoPurgeState = ArchivePurgeStateTable.findArchivePurgeState("InventoryPurgeImportDeliveryOrder",
              getCpx11().getCpxId());
          // Total and last count unchanged and no archived IDO: the aged IDO linked to a unit was
          // not purged.
          assertEquals(totalPurged[0], idoPurgeState.getArchTotalPurged());
          assertEquals(new Long(0), idoPurgeState.getArchLastCount());
          assertFalse("Archived IDO created!", ArchiveImportDeliveryOrder.existArchiveImportDeliveryOrder(idoGkey[0]));
      }).throwIfError();
  }

  public void testPurgeStateCountChangeForIDOWithoutUnit() {

      // Same setup without a unit. The IDO is aged and purged at once, and the resulting total is
      // the baseline for the second run.
      final String lineId = getUniqueId("SRIL", 2);
      final String idoId = getUniqueId("SRIDO", 2);
      getUniqueId("SRIU", 7);
      final Long[] totalPurged = new Long[1];
      final Long[] lastPurged = new Long[1];
      final Serializable[] idoGkey = new Serializable[1];

      final Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_IMPORT_DELIVERY_ORDER_DAYS_TO_RETAIN);
      final Timestamp timestamp = new Timestamp(dateBeforeCutoff.getTime());

      sessionForYard1111().invokeRunnable(() -> {

          ScopedBizUnit line = ScopedBizUnit.findOrCreateScopedBizUnit(lineId, BizRoleEnum.LINEOP);
          ImportDeliveryOrder ido = ImportDeliveryOrder.create(line, idoId);
          idoGkey[0] = ido.getPrimaryKey();

      }).throwIfError();

      // Back-dating before the first purge lets that run take the unlinked IDO, so the second run
      // has nothing to purge.
      updateTimeStampColumn("inv_import_delivery_orders", "created", idoGkey[0], timestamp);
      invokePurgeBean();

      sessionForYard1111().invokeRunnable(() -> {

          ArchivePurgeStateTable idoPurgeState = ArchivePurgeStateTable.findArchivePurgeState("InventoryPurgeImportDeliveryOrder",
              getCpx11().getCpxId());
          if (idoPurgeState != null && idoPurgeState.getArchTotalPurged() != null) {
              totalPurged[0] = idoPurgeState.getArchTotalPurged();
          } else {
              totalPurged[0] = (long)0;
          }
          lastPurged[0] = idoPurgeState.getArchLastCount();
      }).throwIfError();

      // Second purge: nothing new is eligible, so the total must not move and the last count must
      // be zero.
      invokePurgeBean();

      sessionForYard1111().invokeRunnable(() -> {

          ArchivePurgeStateTable idoPurgeState = ArchivePurgeStateTable.findArchivePurgeState("InventoryPurgeImportDeliveryOrder",
              getCpx11().getCpxId());
          assertEquals(totalPurged[0], idoPurgeState.getArchTotalPurged());
          assertEquals(new Long(0), idoPurgeState.getArchLastCount());

      }).throwIfError();
  }


  /**
   * Returns every CUE whose UFV gkey matches, found by gkey alone, so it still works after the UFV
   * has been purged.
   */
  private static List findExistingEventsByUfvGkey(Long inUfvGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey));

    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  /**
   * Looks up the unit finder bean by name for each call instead of holding it in a field.
   */
  private UnitFinder getUnitFndr() {
    Object bean = Roastery.getBean("unitFinder");
    return (UnitFinder) bean;
  }

  /**
   * Binds a fresh TransactionParms only when none is bound yet, so an existing binding is kept,
   * then sets the thread's data source.
   */
  private static void setDataSource(DataSourceEnum inDataSource) {
    if (!TransactionParms.isBound()) {
      TransactionParms parms = new TransactionParms();
      parms.bind();
    }
    ContextHelper.setThreadDataSource(inDataSource);
  }

    /**
     * Returns the newest move event of the given type for the UFV, or null when there is none.
     */
    @Nullable
    private MoveEvent getMoveEvent(Long inUfvGkey, EventType inEventType) {

      // Sorts by applied date, newest first, and keeps one result. The primary key is fetched
      // first and the entity loaded only when a key comes back.
      DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent").
              addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_UFV, inUfvGkey)).
              addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_EVENT_TYPE, inEventType.getEvnttypeGkey())).
              addDqOrdering(Ordering.desc(ServicesField.EVNT_APPLIED_DATE));
      dq.setMaxResults(1);
      final Serializable[] moveGkey = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
      if (moveGkey != null && moveGkey.length > 0) {
        return (MoveEvent) HibernateApi.getInstance().load(MoveEvent.class, moveGkey[0]);
      }

      return null;
    }
    /**
     * Thread count written to the PURGE_EXECUTION_THREADS setting in testConcurrentExecution.
     */
    private static final Integer CONCURRENT_PURGE_THREADS = 8;
}
