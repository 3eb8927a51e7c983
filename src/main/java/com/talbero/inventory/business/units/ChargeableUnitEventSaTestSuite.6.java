package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test cases that check chargeable unit event extraction, covering Lloyd's ids,
 * time-out handling, bundle attributes, flex fields and OBID updates.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {


	/**
	 * Test for the Lloyds ids on the ChargeableCtrEvents table. We test this by creating a UNIT_CREATE event and
	 * extracting it. We then look up the extracted UNIT_CREATE row and assert the lloyds IDs that are on it.
	 * They should match the corresponding Lloyds ID of the visit details of the unit's obCV and ibCV.
	 */
	public void testChargeableUnitEventLloydsId() {
		String unitId = "CONU37312";
		String ibCvId = "VSLIB37312";
		String obCvId = "VSLOB37312";
		String eqTypeId = "2200";

		// Purges run in their own session so every run starts without units or visits left over
		// under these ids.
		startHibernateAtYard1111();

		purgeUnitsByEqId(unitId);
		purgeCarrierVisit(ibCvId);
		purgeCarrierVisit(obCvId);

		endHibernate();

		// Declared outside the try so the later session can look up the extracted row by gkey. If
		// creation fails, it stays null.
		Serializable ufvGkey = null;
		UnitFacilityVisit ufv = null;
		try {
			startHibernateAtYard1111();

			//Create preadvised unit without obc visit.
			Equipment equip = findOrCreateTestContainer(unitId, eqTypeId);
			Facility facility = ContextHelper.getThreadFacility();
			CarrierVisit ibCv = getVvFinder().createTestVesselVisit(facility, "IB312", "IB312", "IB312", ibCvId, "IB312", "IB312",
					"IB312", "IB312", "IB312", "IB312", null);
			CarrierVisit obCv = getVvFinder().createTestVesselVisit(facility, "OB312", "OB312", "OB312", obCvId, "OB312", "OB312",
					"OB312", "OB312", "OB312", "OB312", null);
			Unit unit = findOrCreatePreadvisedVesselUnit(ibCv, equip, "123123", null);
			assertNotNull("Unit not created ", unit);
			// Advising the unit to the facility creates the live visit that the next line reads.
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), null);
			ufv = unit.getUfvForFacilityLiveOnly(facility);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.setUfvActualObCv(obCv);

			// These VGM values are set so that the extracted row has them to carry; they are
			// asserted non-null below.
			unit.updateVerifiedGrossMassWtKg(12345d);
			unit.updateVerifiedEntity("CUE");

			EventType eventType = EventType.findEventType(EventEnum.UNIT_CREATE.getId());
			List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
			// Exactly one UNIT_CREATE event is expected. A leftover or duplicate event for the
			// unit fails the test here.
			assertEquals("No UNIT_CREATE event is recorded", 1, evntList.size());
			Event evnt = evntList.get(0);
			// Make the UNIT_CREATE event billable so that it gets extracted.
			evnt.setEventTypeIsBillable(Boolean.TRUE);
			// The billable flag is set in this session, and extraction runs in a new one, so the
			// extractor reads the event as it was stored with the flag.
			endHibernate();

			startHibernateAtYard1111();
			UnitEventExtractor uee = new UnitEventExtractorPea();
			// The gkey is taken before the session ends, because the same ufv instance is not
			// reused afterwards.
			ufvGkey = ufv.getUfvGkey();
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
			endHibernate();

		} catch (BizViolation bv) {
			failOnException("Exception in testChargeableUnitEventLloydsId", bv);
		}

		startHibernateAtYard1111();

		ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, unitId, EventEnum.UNIT_CREATE.getKey());
		// The ufv from the try block was loaded in an earlier session. It is fetched again by gkey
		// here so its carrier visits can be read in this one.
		ufv = UnitFacilityVisit.hydrate(ufvGkey); // Reload the UFV object.
		assertNotNull("CUE is null", cue);
		assertNotNull("IB Lloyds Id is Null", cue.getBexuIbVesselLloydsId());
		assertNotNull("OB Lloyds Id is Null", cue.getBexuObVesselLloydsId());
		assertNotNull("VGM weight is null", cue.getBexuVerifiedGrossMass());
		assertNotNull("VGM Verifier Entity is null", cue.getBexuVgmVerifierEntity());

		VisitDetails ibVisitDetails = ufv.getUfvActualIbCv().getCvCvd();
		VisitDetails obVisitDetails = ufv.getUfvActualObCv().getCvCvd();
		assertNotNull("IB visit details entity is Null", ibVisitDetails);
		assertNotNull("OB visit details entity is Null", obVisitDetails);

		assertEquals("Invalid IB Vessel Lloyds Id", ibVisitDetails.getLloydsId(), cue.getBexuIbVesselLloydsId());
		assertEquals("Invalid OB Vessel Lloyds Id", obVisitDetails.getLloydsId(), cue.getBexuObVesselLloydsId());

		endHibernate();
	}


	/**
	 * Extracts a billable non-time based event for a yard unit, departs the unit and checks that the
	 * queued chargeable events carry a time out.
	 */
	public void testTimeOutForNonTimeBasedEvents() {
		String ctrId = "CTRU47013";
		String eventTypeId = "EVENT47013";

		startHibernateAtYard1111();
		purgeUnitsByEqId("CTRU47013");
		purgeChgUnitEventsByEqId("CTRU47013");
		endHibernate();

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = null;
		try {
			Equipment eq = Container.findOrCreateContainer("CTRU47013", "2200", DataSourceEnum.TESTING);
			ufv = getMngr().createYardBornUnit(getFcy111(), eq, null, null);
			assertNotNull("Unit Facility Visit is null.", ufv);
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while creating yard unit", inBizViolation);
		}

		EventType eventType = EventType.findOrCreateBillableEventType("EVENT47013", "EVENT47013",
				LogicalEntityEnum.UNIT, null);
		assertNotNull("Event type: EVENT47013 is null", eventType);
		ufv.getUfvUnit().recordUnitEvent(eventType, null, null);

		try {
			int extractedEventsCount = getEventExtractorMngr().extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});
			assertTrue("Unable to extract events for unit: CTRU47013", extractedEventsCount != 0);
			// The unit departs only after its events are queued. The check below expects the
			// already-queued rows to gain a time out from the departure.
			ufv.makeDeparted();
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while extracting event for unit: CTRU47013", inBizViolation);
		}

		// Only rows still in QUEUED status are checked, and at least one must exist.
		List<ChargeableUnitEvent> chargeableUnitEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(ufv.getUfvGkey(),
				new String[]{"QUEUED"});
		assertFalse("No Events found CTRU47013", chargeableUnitEvents.isEmpty());
		for (ChargeableUnitEvent cue : chargeableUnitEvents) {
			assertNotNull("CUE time out is null", cue.getBexuUfvTimeOut());
		}
		endHibernate();
	}


	/**
	 * Attaches a payload unit to a master unit, extracts an event of the payload and checks that the
	 * chargeable event carries the bundle unit id and bundle ufv gkey of the master.
	 */
	public void testBundleAttributes() {
		String ctrId = "TBAU1234001";
		String slaveId = "TBAU2234001";

		startHibernateAtYard1111();
		purgeUnitsByEqId("TBAU2234001");
		purgeUnitsByEqId("TBAU1234001");
		endHibernate();

		startHibernateAtYard1111();
		try {
			makeUfv("TBAU1234001", UfvTransitStateEnum.S40_YARD);
			makeUfv("TBAU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The payload is attached to the master before the event is recorded and extracted, so the
		// bundle values are there to be copied into the row.
		attachFailOnException("TBAU1234001", "TBAU2234001", EqUnitRoleEnum.PAYLOAD);
		EventType eventType = EventType.findOrCreateBillableEventType("UMR_BNDL", "UMR_BNDL", LogicalEntityEnum.UNIT,
				null);
		Unit payloadUnit = reloadUnitById("TBAU2234001");
		payloadUnit.recordUnitEvent(eventType, null, null);

		try {
			UnitFacilityVisit ufv = payloadUnit.getUnitActiveUfv();
			int extractedEventsCount = getEventExtractorMngr().extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});
			assertTrue("Unable to extract events for unit: TBAU1234001", extractedEventsCount != 0);
			List<ChargeableUnitEvent> chargeableUnitEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(ufv.getUfvGkey(),
					new String[]{"QUEUED"});
			// This assumes at least one queued row. If none was queued, get(0) throws instead of
			// giving an assertion message.
			ChargeableUnitEvent cue = chargeableUnitEvents.get(0);
			// The master is reloaded by id after the attach so its gkey can be compared with the
			// bundle ufv gkey on the row.
			UnitFacilityVisit masterUfv = reloadUfvById("TBAU1234001");
			assertEquals("TBAU1234001", cue.getBexuBundleUnitId());
			assertEquals(masterUfv.getUfvGkey(), cue.getBexuBundleUfvGkey());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}


	/**
	 * Configures a billing extract map for flex fields and checks that the STORAGE event extracted on
	 * discharge carries the mapped unit values.
	 */
	public void testCueFlexFieldsByExtractMap() {
		String ctrId = ArgoTestUtil.getUniqueId("BIXU");
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId = ArgoTestUtil.getUniqueId("LNES", 4);

		Map<String, String> flexMap = new HashMap<>();
		// Each key is an extract field id and each value names the unit attribute mapped into it.
		// The assertions below read the same five attributes from the unit.
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "FreightKind");
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING02.getFieldId(), "Category");
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING03.getFieldId(), "LineOperator");
		flexMap.put(ArgoExtractField.BEXU_FLEX_LONG01.getFieldId(), "OOGBack");
		flexMap.put(ArgoExtractField.BEXU_FLEX_LONG02.getFieldId(), "OOGFront");
		String xmlAsString = constructExtractXmlForFlexFields(flexMap);

		try {
			setStorageCueCpx();

			startHibernateAtCpx11();
			// The map is set at complex scope and cleared again in the finally block so later
			// tests do not extract with it.
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
			endHibernate();

			startHibernateAtYard1111();
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, Double.valueOf(12000.0));
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			try {
				startHibernateAtYard1111();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				// The flex long fields are compared against the unit's stored OOG back and front
				// values, not these literals, so the argument order does not change what is
				// asserted.
				ufv.getUfvUnit().updateOog(5L, 7L, 2L, 6L, 3L);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
			// Only the gkey crosses the session boundary. The row is hydrated again in a fresh
			// session so the assertions see stored values.
			Serializable bexuGkey = chgStrg.getBexuGkey();
			endHibernate();

			startHibernateAtYard1111();
			chgStrg = ChargeableUnitEvent.hydrate(bexuGkey);
			Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
			assertEquals("BexuFlexString01 field is not set properly in setting ...\n" + xmlAsString,
					unit.getUnitFreightKind().getKey(), chgStrg.getBexuFlexString01());
			assertEquals("BexuFlexString02 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitCategory().getKey(), chgStrg.getBexuFlexString02());
			assertEquals("BexuFlexString03 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitLineOperator().getBzuId(), chgStrg.getBexuFlexString03());
			assertEquals("BexuFlexLong01 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitOogBackCm(), chgStrg.getBexuFlexLong01());
			assertEquals("BexuFlexLong02 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitOogFrontCm(), chgStrg.getBexuFlexLong02());
			endHibernate();
		} finally {
			// Runs even when an assertion fails, so the extract map never outlives this test.
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
			startHibernateAtYard1111();
			endHibernate();
		}
	}


	/**
	 * Use case : If the event is non-time based , the bexu_ob_id is not updated after routing is updated with a new ob_cv.
	 * Steps:Create an ufv with an obcv
	 * Load the ufv into a vessel
	 * Discharge the ufv from a vessel
	 * Extract the ufv.
	 */
	public void testEnsureNonTimeBasedEventOBIDNotUpdated() {
		String ctrID = "MAXU010101";
		String lineID = "MAX";
		String cv1 = "MVV1";
		CarrierVisit ibCv = null;
		CarrierVisit carrierVisit1 = null;
		CarrierVisit carrierVisit2 = null;

		// The routing update below takes an array, so the single gkey is kept in one. It is
		// overwritten after the load and again after the discharge with the gkey each response
		// returns.
		Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrID);
		purgeChgUnitEventsByEqId(ctrID);
		endHibernate();

		setStorageCueCpx();

		startHibernateAtCpx11();
		// Both settings are cleared in the finally block at the end of the method.
		setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
		setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
		endHibernate();

		startHibernateAtYard1111();
		try {

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

			Container.findOrCreateContainer(ctrID, DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(lineID);
			CarrierService service = findOrCreateVesselService("MVS", "MVS", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

			// The load below uses this visit's details gkey, and the discharge uses its id "MVV1"
			// through cv1.
			carrierVisit1 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "MVC", service.getSrvcId(), lineID,
					"MVV1", "MVV1", "MVV1", "MVV1", "MVV1", "M11", "M11", null);
			assertNotNull("CarrierVisit not found", carrierVisit1);
			Long cvGkey1 = carrierVisit1.getCvGkey();
			carrierVisit1.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			Long vvdGkey1 = carrierVisit1.getCvCvd().getCvdGkey();

			// This second visit supplies only the gkey used later as the new intended outbound
			// visit.
			carrierVisit2 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "MVC", service.getSrvcId(), lineID,
					"MVV2", "MVV2", "MVV2", "MVV2", "MVV2", "M25", "M26", null);
			assertNotNull("CarrierVisit not found", carrierVisit2);
			Long cvGkey2 = carrierVisit2.getCvGkey();
			carrierVisit2.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			carrierVisit2.getCvCvd().getCvdGkey();
			ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			Long ibCvGkey1 = ibCv.getCvGkey();

			assertNotNull(ibCv);
			endHibernate();

			startHibernateAtYard1111();

			ufvGkey[0] = createUnitInYard(ctrID, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			ufvGkey[0] = ufv.getUfvGkey();
			carrierVisit1 = CarrierVisit.hydrate(cvGkey1);

			// The first vessel visit becomes the outbound visit and the generic truck visit the
			// inbound one before the load.
			ufv.updateObCv(carrierVisit1);
			ibCv = CarrierVisit.hydrate(ibCvGkey1);

			ufv.updateActualIbCv(ibCv);

			endHibernate();

			BizResponse loadUnitToVessel = this.loadUnitToVessel(vvdGkey1, ctrID, false);
			assertTrueResponseSuccess("Vessel Load failed : ", loadUnitToVessel);

			ufvGkey[0] = extractUfvGkeyFromResponse(loadUnitToVessel);

			BizResponse dischargeFromVessel = dischargeFromVessel(getDefaultDischargeFcs(cv1, ctrID));
			assertTrueResponseSuccess("Vessel Load failed : ", dischargeFromVessel);

			ufvGkey[0] = extractUfvGkeyFromResponse(dischargeFromVessel);

			startHibernateAtYard1111();

			UnitEventExtractor extractorPea = new UnitEventExtractorPea();
			extractorPea.extractUnitEvents(new Serializable[]{ufvGkey[0]});

			endHibernate();

			startHibernateAtYard1111();
			ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);
			assertNotNull(chargeableUnitEvent1);
			ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// Before the routing change, both the STORAGE row and the UNIT_LOAD row must carry the
			// outbound visit id of the unit.
			assertEquals(chargeableUnitEvent1.getBexuObId(), ufv.getUfvActualObCv().getCvId());

			ChargeableUnitEvent chargeableUnitEvent2 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, EventEnum.UNIT_LOAD.getKey());
			assertNotNull(chargeableUnitEvent2);
			assertEquals(chargeableUnitEvent2.getBexuObId(), ufv.getUfvUnit().getOutboundCv().getCvId());

			endHibernate();

			FieldChanges changes = new FieldChanges();
			// Routing is switched to the second visit, so the rows extracted earlier can be
			// checked for whether their ob id followed the change.
			changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, cvGkey2);

			BizResponse response = updateRouting(ufvGkey, changes);
			assertTrueResponseSuccess(response);

			startHibernateAtYard1111();
			ChargeableUnitEvent chargeableUnitEvent3 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull(chargeableUnitEvent3);
			ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// After the update, the STORAGE row is still expected to match the ufv's actual
			// outbound visit.
			assertEquals(chargeableUnitEvent3.getBexuObId(), ufv.getUfvActualObCv().getCvId());

			ChargeableUnitEvent chargeableUnitEvent4 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, EventEnum.UNIT_LOAD.getKey());
			assertNotNull(chargeableUnitEvent4);
			Unit ufvUnit = ufv.getUfvUnit();
			Routing unitRouting = ufvUnit.getUnitRouting();
			assertNotSame(chargeableUnitEvent4.getBexuObId(), unitRouting.getRtgDeclaredCv());
			endHibernate();

		} catch (Exception e) {
			failOnException("", e);
			// The finally block still runs after this return and clears both settings.
			return;
		} finally {
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}

	}
}
