package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import junit.framework.TestCase;
import org.apache.commons.lang.time.DateUtils;

/**
 * Tests that unit events extracted for billing produce chargeable unit events (CUEs) carrying the
 * expected unit values and statuses.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

  	public void testBexuRehandleCount() {

		//Delete all the units for this container
		final String ctrId = "TMHCTR52342";
		final String equipType = "2200";
		final String carrierVisitId = "THM-0001";

		// Purge first so the findOrCreate calls below start from a unit-free container, not
		// leftovers from an earlier run.
		startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
		endHibernate();

		try {
			startHibernateAtYard1111();

			ContextHelper.getThreadFacility();
            ScopedBizUnit line = getTestLineOp1( );
            assertNotNull(line);

			CarrierVisit cv1 = createTestVesselVisit(carrierVisitId, line.getBzuId());

			Container container = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
			UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(container, cv1, null, ContextHelper.getThreadFacility());
			Long ufvGkey = ufv.getUfvGkey();

			Yard yard = ContextHelper.getThreadYard();

			LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
			LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "123456", null);
			final MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
			MoveEvent me = MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
			FieldChanges changes = new FieldChanges();
			// The rehandle count is set on the move event after it is recorded; the assertion
			// below expects this exact value, 1, on the extracted CUE.
			changes.setFieldChange(ServicesMovesField.MVE_REHANDLE_COUNT, 1);
			me.applyFieldChanges(changes);
			// Ending the session commits the move event and its rehandle count, so the extractor
			// in the next session reads the persisted values.
			endHibernate();

			startHibernateAtYard1111();
			UnitEventExtractorPea extractor = new UnitEventExtractorPea();
			int extratedRows = extractor.extractUnitEvents(new Serializable[] {ufvGkey});
			// At least one row, not exactly one, since a single unit facility visit can yield more
			// than one extracted event.
			assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, "UNIT_DISCH");
			assertNotNull("Expected UNIT_DISCH record is not created in ChargeableCtrEvent", chgStrg);
			Long bexuRehandleCount = chgStrg.getBexuRehandleCount();
			assertNotNull("Rehandle Count is null", bexuRehandleCount);
			assertEquals("Rehandle Count not extracted", new Long(1L), bexuRehandleCount);
		} catch (BizViolation bv) {
			failOnException("Exception in testBexuRehandleCount", bv);
		}
		startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
		endHibernate();
	}

   /**
	 * Flex field allocation in the billing extract map: with bexuFlexString01 mapped to
	 * unitFlexString01, the STORAGE CUE must carry the unit's flex string value.
	 */
	public void testCueFlexVsUnitFlexExtractMap(){


		// Unique ids keep repeated runs from colliding with units, visits or line operators left
		// by earlier runs.
		String ctrId = ArgoTestUtil.getUniqueId("BIXU");

		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);        // next vvd

		final String lineId = ArgoTestUtil.getUniqueId("LNES", 4);        // next LineOperatorId

		Map<String, String> flexMap = new HashMap<String, String>();
		// Maps the CUE flex field to the unit flex field; the assertion below depends on this
		// mapping.
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "UnitFlexString01");

		final String xmlAsString = constructExtractXmlForFlexFields(flexMap);

		try {
			setStorageCueCpx();
			startHibernateAtCpx11();
			// The extract map is stored at complex scope, so it must be committed before the
			// discharge that creates the STORAGE CUE.
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
			endHibernate();

			startHibernateAtYard1111();
// 		  Created a new Line Op for test .
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.0);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);


			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			final Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			Unit unit;
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
//Set the Flex String of the Unit with value "FLEXUSER"

			ufv.getUfvUnit().setFieldValue(UnitField.UNIT_FLEX_STRING01, "FLEXUSER" );
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
			final Serializable bexuGkey = chgStrg.getBexuGkey();
			endHibernate();

			startHibernateAtYard1111();
			// Hydrating in a fresh session compares the persisted CUE and unit values rather than
			// objects cached in the earlier session.
			chgStrg = ChargeableUnitEvent.hydrate(bexuGkey);
			unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
            assertEquals("BexuFlexString01 field is not set properly in setting ..." + "\n" + xmlAsString, unit.getUnitFlexString01(),
						 chgStrg.getBexuFlexString01());

			endHibernate();
		}
		finally {
			startHibernateAtCpx11();
			// Runs in finally so the extract map is cleared even when an assertion fails and does
			// not affect later tests.
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
		}
	}

   public void testNonTimeBasedCueStatusAsInvoiced()  {


		final String ctrId = "GANU8884832";
		final String equipType = "2200";
		final String carrierVisitId = "GAN-3333";
		// A one-element array lets the callback assign the gkey, since locals captured by an inner
		// class must be effectively final.
		final Serializable[] ufvGkey = new Serializable[1];

		MessageCollector mc1 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ContextHelper.getThreadFacility();
				ScopedBizUnit line = getTestLineOp1( );
				assertNotNull(line);
				CarrierVisit cv1 = createTestVesselVisit(carrierVisitId, line.getBzuId());
				Container ctr = null;
				try {
					ctr = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
					UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());
					Yard yard = ContextHelper.getThreadYard();
					LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
					LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "56767", null);
					final MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
					MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (Exception inBizViolation) {
					failOnException("Exception in testNonTimeBasedCueAsInvoiced", inBizViolation);
				}
			}
		});

		TestUtils.assertTrueResponseSuccess(mc1);

		MessageCollector mc2 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitEventExtractorPea extractor = new UnitEventExtractorPea();
					int extractedRows = extractor.extractUnitEvents(new Serializable[]{ufvGkey[0]});
					TestCase.assertTrue("Minimum 1 record is expected to be extracted", extractedRows >= 1);
					ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					TestCase.assertNotNull(cueDisch);
					// Puts the CUE in DRAFT with no end time; from this state the test expects
					// setStatusInvoicedOrPartial to give INVOICED.
					cueDisch.setBexuStatus("DRAFT");
					cueDisch.setBexuEventEndTime(null);
					HibernateApi.getInstance().save(cueDisch);


					// Looked up again after saving, so the status change acts on the saved record.
					ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					cue.setStatusInvoicedOrPartial();
					HibernateApi.getInstance().save(cue);

					ChargeableUnitEvent invoicedCue = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					TestCase.assertEquals("INVOICED", invoicedCue.getBexuStatus());
				} catch (Exception inBizViolation) {
					failOnException("Exception in testNonTimeBasedCueAsInvoiced", inBizViolation);
				}
			}
		});

		TestUtils.assertTrueResponseSuccess(mc2);

		// Cleanup runs in its own transaction, after both earlier transactions have completed.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//Delete all the units for this container
				purgeUnitsByEqId(ctrId);
				purgeChgUnitEventsByEqId(ctrId);
				purgeCarrierVisit(carrierVisitId);
			}
		});

		TestUtils.assertTrueResponseSuccess(mc);
    }

	/**
	 * Tests that a routing update refreshes the unit's non time based CUEs, including a manually created CUE
	 * that has no event source record.
	 */
	public void testCueUpdateNullEventSourceRecords()     {

		final String ctrId = "SORU0098712";
		final String lineId = "SOR";
		final String eventTypeId = "SOR_DISCH_EVENT";
		final String sourceEventypeId = "SOR_CLEAN_EVENT";
		final Serializable[] inBoundCarrierVisitGkey = new Serializable[1];
		final Serializable[] firstObCarrierVisitGkey = new Serializable[1];
		Date todayDate = new Date();
		// Both vessel visits are created with a date two days in the past.
		final Date previous2Day = DateUtils.addDays(todayDate, -2);


		final Serializable[] ufvGkey = new Serializable[1];

		//Create the storage charge setup
		setStorageCueCpx();

		//Set the update extract setting from the XML on the classpath
		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath())).throwIfError();


		sessionForFacility111().invokeRunnable(() -> {
			LineOperator.findOrCreateLineOperator("SOR");
			CarrierService service = findOrCreateVesselService("CUES", "CUES", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});
			CarrierVisit firstCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "SO1", service.getSrvcId(), "SOR", "SOR1", "SOR1", "SOR1", "SOR1", "SOR1", "O11", "O11", previous2Day);
			firstObCarrierVisitGkey[0] = firstCarrierVisit.getCvGkey();
			// The first visit is marked arrived and WORKING before it becomes the outbound visit
			// in the routing change below.
			firstCarrierVisit.setCvATA(new Date());
			firstCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			CarrierVisit ibCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "SO3", service.getSrvcId(), "SOR", "SOR3", "SOR3", "SOR3", "SOR3", "SOR3", "O33", "O33", previous2Day);
			inBoundCarrierVisitGkey[0] = ibCarrierVisit.getCvGkey();
		}).throwIfError();

		//Create the ctr preadvised on the inbound vessel
		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line = LineOperator.findLineOperatorById(lineId);
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);

			Container ctr = Container.findOrCreateContainer("SORU0098712", EquipType.findOrCreateEquipType("2200").getEqtypId(), DataSourceEnum.TESTING);
			Unit unit = findOrCreatePreadvisedVesselUnit(iBCarrierVisit, ctr, "123125", null);
			unit.updateLineOperator(line);

			UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(iBCarrierVisit, null, null), null);
			ufvGkey[0] = ufv.getUfvGkey();
			// The visit must be moved to INBOUND before the transition to ARRIVED, which also
			// moves the units on board.
			iBCarrierVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, iBCarrierVisit, null, false);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
			inBoundCarrierVisitGkey[0] = iBCarrierVisit.getCvGkey();
			iBCarrierVisit.setCvATA(new Date());
			iBCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
			LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "EC", null, EquipBasicLengthEnum.BASIC20, false);
			// The unit is discharged into the yard slot, so it is in the yard when events are
			// recorded against it.
			getMngr().dischargeUnitFromInboundVisit(ufv, iBCarrierVisit.getCvCvd(), null, yardPos.getPosSlot(), null);
		}).throwIfError();

		//Create event sourceEvent type
		sessionForYard1111().invokeRunnable(() -> {
			EventType eventType = EventType.findOrCreateEventType(sourceEventypeId, sourceEventypeId, LogicalEntityEnum.UNIT, null);
			// Marking the event type billable is what lets the recorded event be extracted into a
			// CUE.
			eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
		}).throwIfError();

		//Create the eventSource
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			Unit unit = ufv.getUfvUnit();
			EventType eventype = EventType.findEventType(sourceEventypeId);
			unit.recordUnitEvent(eventype, null, "custom_event");
		}).throwIfError();

		//Extract the unit events
		sessionForYard1111().invokeRunnable(() -> {
			UnitEventExtractor extractorPea = new UnitEventExtractorPea();
			// Extraction runs before the manual CUE is created, so only the source event's CUE has
			// an event source record.
			extractorPea.extractUnitEvents(ufvGkey);
		}).throwIfError();

		//Create the event type of the manual CUE and the manual CUE itself
		sessionForYard1111().invokeRunnable(() -> EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null)).throwIfError();
		// The manual CUE has no event source record; the routing update must still refresh it.
		sessionForYard1111().invokeRunnable(() -> createManualCue(ufvGkey[0], eventTypeId)).throwIfError();

		//Make a routing change
		FieldChanges changes = new FieldChanges();
		// Intended and declared outbound visits are both set to the first visit, so the routing
		// change updates both.
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, firstObCarrierVisitGkey[0]);
		changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, firstObCarrierVisitGkey[0]);

		BizResponse response = updateRouting(ufvGkey, changes);
		assertTrueResponseSuccess(response);

		//Validate both CUEs are updated
		validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], eventTypeId);
		validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], sourceEventypeId);

		// The update-extract setting is reset to null at the end of the test.
		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null)).throwIfError();

	}

	}
