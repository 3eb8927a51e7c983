/*
 * Tests the inventory purge queries and the purge run for chargeable unit events. Some tests check
 * each named query's description key and config setting, or compare its text against the manager's
 * own builder method reached by reflection. Others seed data in their own transactions, move the
 * reference time or the record dates, and count what the allocation group or decking history query
 * finds. The CUE tests chain several sessions, passing keys forward in one-element arrays, and run
 * the purge bean between them. Each seeding helper is paired with a removal helper that deletes
 * the records it created.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ArchiveChargeableUnitEvent;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.purge.IPurgeManagerTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UfvAllocationGroup;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * class: InventoryPurgeManagerNewSaTestSuite
 *  The PurgeManagerTestSuite.
 */

public class InventoryPurgeManagerNewSaTestSuite extends AbstractInventoryTestCase implements IPurgeManagerTestCase {

	/**
	 * Constructor
	 */
	public InventoryPurgeManagerNewSaTestSuite(String inS) {
		// Passes the test name straight to the base test case.
		super(inS);

	}


	/**
	 * Checks that the allocation group and decking history queries each carry the expected
	 * description key and exactly one config setting; comparing against a singleton list means an
	 * extra or different setting fails.
	 */
	public void testPurgeQueriesConfigs() {
		// Arrange
		UserContext uc = getTestUserContextAtYrd1111();
		InventoryPurgeManager manager = new InventoryPurgeManager();

		// Only descriptions and settings are read here, so the reference time passed in has no
		// effect on the assertions.
		Map<String, PurgeQuery> queries = manager.getPurgeQueries(uc, System.currentTimeMillis());

		// A missing key gives null here, and the next line then throws, which fails the test.
		PurgeQuery query = queries.get("InventoryPurgeUnitFacilityVisitAllocationGroup");
		String description = query.getDescription().getKey();
		assertEquals(InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_ALLOCATION_GROUP_EVENT.getKey(), description);
		List<Config>settings = query.getConfigSettings();
		List<Config> expectedSettings = Collections.singletonList(ArgoConfig.PURGE_UNIT_ALLOCATION_GROUP_TABLE_DAYS);
		assertEquals(expectedSettings, settings);

		query = queries.get("InventoryPurgeDeckingHistory");
		description = query.getDescription().getKey();
		assertEquals(InventoryPropertyKeys.PURGE_DESCRIPTION_PURGE_DECKING_HISTORY.getKey(), description);

		settings = query.getConfigSettings();
		expectedSettings = Collections.singletonList(ArgoConfig.PURGE_DECKING_HISTORY);
		assertEquals(expectedSettings, settings);
	}


	/**
	 * Checks core domain queries for the allocation group and decking history purge queries
	 */
	public void testPurgeDomainQueriesText() {
		// Arrange
		UserContext uc = getTestUserContextAtYrd1111();
		InventoryPurgeManager manager = new InventoryPurgeManager();

		Map<String, PurgeQuery> queries = manager.getPurgeQueries(uc, System.currentTimeMillis());

		PurgeQuery actualUfvAgQuery = queries.get("InventoryPurgeUnitFacilityVisitAllocationGroup");

		// In case of query without date parameters we may get expected query text by duplicate code in test
		// but in case of test with dates when we need compare only core query text we may use reflection
		// and check dates separately
		try {
			// Looks up the builder by its exact signature (UserContext, long); a changed name or
			// parameter list throws NoSuchMethodException, which the catch below only logs, so the
			// text comparison is skipped.
			Method m = InventoryPurgeManager.class.
					getDeclaredMethod("createInventoryPurgeQueryAllocationGroups", UserContext.class, long.class);
			// Lets invoke call the declared method whatever its access modifier.
			m.setAccessible(true);

			// This second currentTimeMillis call can differ from the one used by getPurgeQueries,
			// which is why both texts are compared without their date parameters.
			PurgeQuery expectedUfvAgQuery =
					(PurgeQuery) m.invoke(manager, uc, System.currentTimeMillis());

			String actualQueryText = ArgoUtils.getQueryTextWithoutDatePars(actualUfvAgQuery.getDomainQuery());

			String expectedQueryText = ArgoUtils.getQueryTextWithoutDatePars(expectedUfvAgQuery.getDomainQuery());

			assertEquals(expectedQueryText, actualQueryText);

		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException inE) {
			LOGGER.error(inE);
		}
		PurgeQuery deckingHistoryQuery = queries.get("InventoryPurgeDeckingHistory");
		DomainQuery actualDeckingHistoryDq = deckingHistoryQuery.getDomainQuery();

		// The expected decking history query is a single less-than predicate on the record
		// timestamp of DeckingHistory; its Date value is not the manager's cutoff.
		DomainQuery expectedDeckingHistoryDq = QueryUtils.createDomainQuery("DeckingHistory")
				.addDqPredicate(PredicateFactory.lt(MovesField.DH_TIME_STAMP, new Date()));

		verifyQueryText(actualDeckingHistoryDq, expectedDeckingHistoryDq);
	}

	/**
	 * Checks core domain query for the unit through restow retired purge query
	 */
	public void testPurgeThroughRestowDomainQueriesText() {
		// Arrange
		UserContext uc = getTestUserContextAtYrd1111();
		InventoryPurgeManager manager = new InventoryPurgeManager();

		Map<String, PurgeQuery> queries = manager.getPurgeQueries(uc, System.currentTimeMillis());

		PurgeQuery actualUfvAgQuery = queries.get("InventoryPurgeUnitThroughRestowRetired");

		// In case of query without date parameters we may get expected query text by duplicate code in test
		// but in case of test with dates when we need compare only core query text we may use reflection
		// and check dates separately
		try {
			// Same reflective comparison as above, against the builder for the through-restow
			// retired query.
			Method m = InventoryPurgeManager.class.
					getDeclaredMethod("createInventoryPurgeQueryUnitThroughRestowRetired", UserContext.class, long.class);
			m.setAccessible(true);

			PurgeQuery expectedUfvAgQuery =
					(PurgeQuery) m.invoke(manager, uc, System.currentTimeMillis());

			String actualQueryText = ArgoUtils.getQueryTextWithoutDatePars(actualUfvAgQuery.getDomainQuery());

			String expectedQueryText = ArgoUtils.getQueryTextWithoutDatePars(expectedUfvAgQuery.getDomainQuery());

			assertEquals(expectedQueryText, actualQueryText);

		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException inE) {
			LOGGER.error(inE);
		}
	}

	/**
	 * Tests for domain queries correctness
	 */
	public void testDomainQueries() {

		// Each row is {days added to now for the reference time, expected match count}; the record
		// seeded now is found at +8 days but not at +6, so the configured retention puts the
		// cutoff between those two offsets.
		int[][] testValues = {{8, 1}, {6, 0}};

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// Seeded once as departed for both rows, so only the reference time changes between
		// passes.
		setUpData(pt, true);

		for (int testIndex = 0; testIndex < testValues.length; testIndex++) {

			final int daysOffset = testValues[testIndex][0];
			final int expectedNumberToPurge = testValues[testIndex][1];

			// Arrange
			final UserContext uc = getTestUserContextAtYrd1111();
			final InventoryPurgeManager inventoryPurgeManager = new InventoryPurgeManager();

			// The query is run inside a transaction opened by the template's callback.
			pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					Calendar calendar = Calendar.getInstance();
					// Moving the reference time forward ages the seeded record by that many days
					// without changing its stored dates.
					calendar.add(Calendar.DATE, daysOffset);

					Map<String, PurgeQuery> purgeQueries =
							inventoryPurgeManager.getPurgeQueries(uc, calendar.getTime().getTime());

					PurgeQuery purgeQuery =
							purgeQueries.get("InventoryPurgeUnitFacilityVisitAllocationGroup");

					List<Object> objects = HibernateApi.getInstance().findEntitiesByDomainQuery(purgeQuery.getDomainQuery());
					assertEquals(expectedNumberToPurge, objects.size());
				}
			});
		}
		// The allocation group data goes before the decking history check, which uses its own
		// container and carrier visits.
		tearDownData(pt);


		// Checks decking history query
		UserContext userContext = getTestUserContextAtYrd1111();
		InventoryPurgeManager manager = new InventoryPurgeManager();

		Map<String, PurgeQuery> queries = manager.getPurgeQueries(userContext, System.currentTimeMillis());

		// Seeds two decking history rows and checks that the query finds only the older one;
		// cleanUp then removes that data.
		verifyDeckingHistoryQuery(userContext, manager, queries);
		cleanUp();
	}

	/*
	This test checks sample of merged data, checks that query won't find objects that have not departed
	 */

	public void testDepartedNotDeparted() {

		// Each row is {departed flag, expected match count}; the offset is fixed at +8 days, so
		// only the visit state differs: departed gives 1 match, active in the yard gives 0.
		int[][] testValues = {{1, 1}, {0, 0}};

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

		for (int testIndex = 0; testIndex < testValues.length; testIndex++) {

			final boolean isDeparted = testValues[testIndex][0] == 1;
			// Seeded inside the loop because each pass needs a different visit state; tearDownData
			// at the end of each pass removes it before the next seed.
			setUpData(pt, isDeparted);

			final int expectedNumberToPurge = testValues[testIndex][1];

			// Arrange
			final UserContext uc = getTestUserContextAtYrd1111();
			final InventoryPurgeManager inventoryPurgeManager = new InventoryPurgeManager();

			pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 8);

					Map<String, PurgeQuery> purgeQueries =
							inventoryPurgeManager.getPurgeQueries(uc, calendar.getTime().getTime());

					PurgeQuery purgeQuery =
							purgeQueries.get("InventoryPurgeUnitFacilityVisitAllocationGroup");

					List<Object> objects = HibernateApi.getInstance().findEntitiesByDomainQuery(purgeQuery.getDomainQuery());
					assertEquals(expectedNumberToPurge, objects.size());
				}
			});

			// Clean up
			tearDownData(pt);
		}
	}


	/**
	 * Prepares common sample data
	 *
	 * @param inPersistenceTemplate
	 */
	private void setUpData(PersistenceTemplate inPersistenceTemplate, final boolean inDeparted) {
		// Builds in one transaction a vessel visit, a container with an incoming visit set to the
		// requested state, an allocation group tied to the vessel visit, and the
		// UfvAllocationGroup link row that the purge query counts.
		MessageCollector mc = inPersistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					CarrierVisit vesselVisit = createTestVesselVisit(CARRIER_VISIT_ID, "MAT");

					Yard yard = ContextHelper.getThreadYard();

					// Create unit
					Container container = InventoryTestUtils.findOrCreateTestContainer(CONTAINER_1_EQID, "2200");

					UnitFacilityVisit ufv = InventoryTestUtils.findOrCreateUfvIncomingByVessel(
							container, vesselVisit, "123456", null);

					RectifyParms params = new RectifyParms();

					// The transit state and the visit state are set together: departed gives
					// S70_DEPARTED and DEPARTED, otherwise S40_YARD and ACTIVE.
					params.setUfvTransitState(inDeparted ? UfvTransitStateEnum.S70_DEPARTED : UfvTransitStateEnum.S40_YARD);
					params.setUnitVisitState(inDeparted ? UnitVisitStateEnum.DEPARTED : UnitVisitStateEnum.ACTIVE);
					ufv.rectify(params);

					AllocationGroup allocationGroup = new AllocationGroup(yard);
					// The fixed pkey is what tearDownData later uses to delete the group.
					allocationGroup.updateAgPkey(ALLOCATION_GROUP_PKEY);
					allocationGroup.updateAgVesselRef(vesselVisit.getCvId());
					HibernateApi.getInstance().save(allocationGroup);

					UfvAllocationGroup aRecord = new UfvAllocationGroup(ufv, allocationGroup, yard);
					HibernateApi.getInstance().save(aRecord);

				} catch (BizViolation inBizViolation) {
					// A BizViolation is turned into a test failure instead of escaping the
					// callback.
					failOnException("", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess("Cannot create test event", mc);
	}


	/**
	 * Cleans up common sample data
	 *
	 * @param inPersistenceTemplate
	 */
	private void tearDownData(PersistenceTemplate inPersistenceTemplate) {
		// Removes the units for the first container, then the allocation group by its fixed pkey,
		// then the vessel visit.
		MessageCollector mc = inPersistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Delete the objects created, in order
				InventoryTestUtils.purgeUnitsByEqId(CONTAINER_1_EQID);

				DomainQuery delAGByGkey = QueryUtils.createDomainQuery("AllocationGroup")
						.addDqPredicate(PredicateFactory.eq(InvField.AG_PKEY, ALLOCATION_GROUP_PKEY));
				HibernateApi.getInstance().deleteByDomainQuery(delAGByGkey);
				purgeCarrierVisit(CARRIER_VISIT_ID);
			}
		});
		assertTrueResponseSuccess("Cannot create test event", mc);

	}

	/**
	 * Saves two decking history rows for one yard unit, one dated two days before the decking
	 * history cutoff and one dated now, then runs the passed query in a second transaction and
	 * expects exactly the older row. The older row's key is handed to the second transaction
	 * through the template's result.
	 */
	private void verifyDeckingHistoryQuery(final UserContext inUserContext,
										   final InventoryPurgeManager inManager,
										   final Map<String, PurgeQuery> inQueries) {

		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// The cutoff is taken from a fresh current time, while inQueries was built
				// slightly earlier; the two-day margin below covers that gap.
				Date cutoffDate = inManager.getCutoffDate(inUserContext, System.currentTimeMillis(), ArgoConfig.PURGE_DECKING_HISTORY);

				// 24 * 3600 * 2 * 1000 = 172,800,000 ms, two days; the L suffix keeps the product
				// in long arithmetic.
				final Date toPurge = new Date(cutoffDate.getTime() - (24 * 3600 * 2L) * 1000); // 2 days earlier than cutoff date
				final Date toStay = new Date(); // now
				try {

					Yard yard = ContextHelper.getThreadYard();

					CarrierVisit ibCv = createTestVesselVisit(IN_CARRIER_VISIT_ID, "MAT");
					CarrierVisit obCv = createTestVesselVisit(OUT_CARRIER_VISIT_ID, "MAT");

					Container container = InventoryTestUtils.findOrCreateTestContainer(CONTAINER_2_EQID, "2200");

					Unit unit = createYardUnit(container,
							yard,
							"B1234.2",
							ibCv,
							obCv);

					// The unit's active facility visit and its yard visit supply the uyv gkey that
					// both history rows point to.
					UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

					UnitYardVisit uyv = ufv.getUyvForYard(yard);

					LocPosition vesselPosition = LocPosition.createVesselPosition(ibCv, "123456", null);

					Long uyvgkey = uyv.getUyvGkey();
					LocPosition toYardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2",
							null, EquipBasicLengthEnum.BASIC20, false);

					// Describes a move from a vessel position to yard slot B221G.2; the two rows
					// differ only in their timestamp.
					DeckingHistory historyToPurge = new DeckingHistory(
							uyvgkey,
							CONTAINER_2_EQID,
							toPurge,
							"EXPERT DECKING",
							"XPS",
							ContextHelper.getThreadYard(),
							LocTypeEnum.VESSEL,
							vesselPosition.getPosLocId(),
							vesselPosition.getPosLocGkey(),
							null,
							vesselPosition.getPosName(),
							null,
							null,
							LocTypeEnum.YARD,
							toYardPos.getPosLocId(),
							toYardPos.getPosLocGkey(),
							toYardPos.getPosSlot(),
							null,
							toYardPos.getPosBin(),
							null,
							null,
							null,
							null,
							DeckingHistoryRecordPhaseEnum.CALCULATED);

					Serializable dhGkey1 = HibernateApi.getInstance().save(historyToPurge);

					// Keeps the key of the row that must be purged so the second transaction can
					// compare against it.
					setResult(dhGkey1);

					DeckingHistory historyToStay = new DeckingHistory(
							uyvgkey,
							CONTAINER_2_EQID,
							toStay,
							"EXPERT DECKING",
							"XPS",
							ContextHelper.getThreadYard(),
							LocTypeEnum.VESSEL,
							vesselPosition.getPosLocId(),
							vesselPosition.getPosLocGkey(),
							null,
							vesselPosition.getPosName(),
							null,
							null,
							LocTypeEnum.YARD,
							toYardPos.getPosLocId(),
							toYardPos.getPosLocGkey(),
							toYardPos.getPosSlot(),
							null,
							toYardPos.getPosBin(),
							null,
							null,
							null,
							null,
							DeckingHistoryRecordPhaseEnum.CALCULATED);

					// Dated now, this row must not be returned, which the size check below relies
					// on.
					HibernateApi.getInstance().save(historyToStay);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess("Cannot create test histories", mc);

		// Check to make sure that the query returns the right history
		final PurgeQuery query = inQueries.get("InventoryPurgeDeckingHistory");
		final DomainQuery dhPurgeQuery = query.getDomainQuery();
		mc = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Exactly one row with the stored key must come back: the row dated now is
				// excluded and the older row is found.
				List<DeckingHistory> dhToPurge = HibernateApi.getInstance().findEntitiesByDomainQuery(dhPurgeQuery);
				assertEquals(1, dhToPurge.size());
				assertEquals(pt.getResult(), dhToPurge.get(0).getPrimaryKey());
			}
		});
		assertTrueResponseSuccess("Cannot find decking history", mc);
	}

	/**
	 * Removes the second container's units, its decking history rows by unit id, and both carrier
	 * visits created for the decking history check.
	 */
	private void cleanUp() {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				InventoryTestUtils.purgeUnitsByEqId(CONTAINER_2_EQID);
				DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
						.addDqPredicate(PredicateFactory.eq(MovesField.DH_UNIT_ID, CONTAINER_2_EQID));
				HibernateApi.getInstance().deleteByDomainQuery(dq);
				purgeCarrierVisit(IN_CARRIER_VISIT_ID);
				purgeCarrierVisit(OUT_CARRIER_VISIT_ID);
			}
		});
		assertTrueResponseSuccess("Cannot delete test objects", mc);

	}

	/**
	 * Runtime Test case to handle pass TC scenarios to validate feature to check unit events data has been
	 * archived before purge. validation #1 is CUE, so validating for that.
	 */
	public void testPurgeArchiveCUE() {

		// Two dates are derived before their cutoffs: one for live chargeable unit event
		// retention, one for archived event retention.
		Date purgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
		Timestamp timestamp = new Timestamp(purgeDateBeforeCutoff.getTime());
		Date archivePurgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
		String ctrId = "GANU0011561";
		// One-element arrays let the lambdas below write keys back, since captured locals must be
		// effectively final.
		Serializable[] unitGkey = new Serializable[1];
		Serializable[] ufvGkey = new Serializable[1];
		Serializable[] eventTypeGkey = new Serializable[1];
		List bexuGkeyList = new ArrayList();

		String[] allowedStates = {"QUEUED"};
		Serializable[] serviceEventGkey = new Serializable[1];
		String[] serviceEventId = new String[1];

		// Turns on archiving before purge in the cpx11 session before any data is made.
		sessionForCpx11().invokeRunnable(() -> {
			setSetting(ArgoConfig.ARCHIVE_CHG_UNIT_EVENTS_PRIOR_TO_PURGE, Boolean.TRUE);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			// Each later step runs in its own session and reloads the objects by the keys saved
			// here.
			UnitFacilityVisit ufvAdvised = makeUfv("GANU0011561", UfvTransitStateEnum.S10_ADVISED);
			Unit unit = ufvAdvised.getUfvUnit();
			ufvGkey[0] = ufvAdvised.getPrimaryKey();
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			EventType eventType = EventType.findOrCreateBillableEventType("TRANSIT_EVENT", "Transit event",
					LogicalEntityEnum.UNIT, null);
			eventTypeGkey[0] = eventType.getEvnttypeGkey();

		}).throwIfError();



		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			EventType eveType = EventType.hydrate(eventTypeGkey[0]);
			IEvent iEvent = unit.recordUnitEvent(eveType, null, "Transit_event_done");
			assertNotNull(iEvent);
			// Extracts a chargeable unit event from the recorded event; the next step asserts that
			// at least one exists for the visit.
			unit.extactPrePayEvent(iEvent);
			serviceEventGkey[0] = (Serializable) iEvent.getEventGKey();
			serviceEventId[0] = iEvent.getEventTypeId();
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			List<ChargeableUnitEvent> existingEventsByUfvs = UnitEventExtractManager.findExistingEventsByUfv(ufv);
			assertFalse("CUE not Extracted", existingEventsByUfvs.isEmpty());
			existingEventsByUfvs.forEach(existingEventsByUfv -> {
				// An INVOICED status and a backdated created date put each event in reach of the
				// purge; its key is kept for the archive lookups.
				existingEventsByUfv.setBexuStatus("INVOICED");
				existingEventsByUfv.setFieldValue(ArgoExtractField.BEXU_CREATED, purgeDateBeforeCutoff);
				bexuGkeyList.add(existingEventsByUfv.getBexuGkey());
			});
		}).throwIfError();




		bexuGkeyList.forEach(eachGkey-> {
			// The changed column of each event row is also backdated, written directly to the
			// table after the session step has ended.
			updateTimeStampColumn("argo_chargeable_unit_events", "changed", (Serializable) eachGkey, timestamp);
		});
		// First purge run: with archiving on, each event is expected to have an archive row found
		// by its original gkey.
		invokePurgeBean();

		sessionForYard1111().invokeRunnable(() -> {
			assertFalse("bexuGkey size is empty", bexuGkeyList.isEmpty());

			bexuGkeyList.forEach(eachGkey-> {
				ArchiveChargeableUnitEvent archiveCue = ArchiveChargeableUnitEvent.findByOriginalGkey((Serializable) eachGkey);
				assertNotNull("archiveCue is not available", archiveCue);
				// Backdating the archive date past the archived retention cutoff puts the archive
				// row in reach of the next run.
				archiveCue.setArBexuArchiveDate(archivePurgeDateBeforeCutoff);

			});

		}).throwIfError();

		// Second purge run; afterwards no archive row may remain for any kept key.
		invokePurgeBean();

		sessionForYard1111().invokeRunnable(() -> {

			bexuGkeyList.forEach(eachGkey-> {
				ArchiveChargeableUnitEvent archiveCue = ArchiveChargeableUnitEvent.findByOriginalGkey((Serializable) eachGkey);
				assertNull("archiveCue is not available", archiveCue);
			});

		}).throwIfError();




	}

	/**
	 * Runtime Test case to handle pass scenarios to validate TO_PURGE CUE
	 */

	public void testPurgeMarkedToPurgeCUE() {

		// Follows the same steps as the archive test, but marks the events TO_PURGE and runs the
		// purge once without changing the archive setting, then expects none left for the visit.
		Serializable[] unitGkey = new Serializable[1];
		Serializable[] ufvGkey = new Serializable[1];
		Serializable[] eventTypeGkey = new Serializable[1];
		Serializable[] serviceEventGkey = new Serializable[1];
		String[] serviceEventId = new String[1];
		String ctrId = "GANU8989911";
		Date dateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
		String[] allowedStates = {"QUEUED"};

		sessionForYard1111().invokeRunnable(() -> {
			try {
				UnitFacilityVisit ufvAdvised = makeUfv("GANU8989911", UfvTransitStateEnum.S10_ADVISED);
				ufvGkey[0] = ufvAdvised.getPrimaryKey();
				Unit unit = ufvAdvised.getUfvUnit();
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();

				EventType eventType = EventType.findOrCreateBillableEventType("WIPE_EVENT", "container wiping",
						LogicalEntityEnum.UNIT, null);
				eventTypeGkey[0] = eventType.getEvnttypeGkey();
			}
			catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			EventType eveType = EventType.hydrate(eventTypeGkey[0]);
			IEvent iEvent = unit.recordUnitEvent(eveType, null, "container wiping_done");
			assertNotNull(iEvent);
			unit.extactPrePayEvent(iEvent);
			serviceEventGkey[0] = (Serializable) iEvent.getEventGKey();
			serviceEventId[0] = iEvent.getEventTypeId();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			List<ChargeableUnitEvent> existingEventsByUfvs = UnitEventExtractManager.findExistingEventsByUfv(ufv);
			assertFalse("CUE not Extracted", existingEventsByUfvs.isEmpty());
			existingEventsByUfvs.forEach(existingEventsByUfv -> {
				// TO_PURGE together with a created date before the cutoff is the case this test
				// expects the purge to remove.
				existingEventsByUfv.setBexuStatus("TO_PURGE");
				existingEventsByUfv.setFieldValue(ArgoExtractField.BEXU_CREATED, dateBeforeCutoff);
			});
		}).throwIfError();

		invokePurgeBean();

		sessionForYard1111().invokeRunnable(() -> {

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			List<ChargeableUnitEvent> existingEventsByUfvs = UnitEventExtractManager.findExistingEventsByUfv(ufv);
			assertTrue("CUE not Purged", existingEventsByUfvs.isEmpty());
		}).throwIfError();
	}


	/**
	 * The first container, the allocation group pkey and CARRIER_VISIT_ID serve the allocation
	 * group tests; the second container and the in and out visits serve the decking history check.
	 */
	private static String CONTAINER_1_EQID = "TEST00000S1";
	private static String CONTAINER_2_EQID = "TEST00000L4";
	private static long ALLOCATION_GROUP_PKEY = 1001L;
	private static String CARRIER_VISIT_ID = "TTFVS1";
	private static String IN_CARRIER_VISIT_ID = "TTFVL2";
	private static String OUT_CARRIER_VISIT_ID = "TTFVL3";
	/**
	 * Receives the reflection errors that the query text tests catch.
	 */
	private static final Logger LOGGER = Logger.getLogger(InventoryPurgeManagerNewSaTestSuite.class);
}
