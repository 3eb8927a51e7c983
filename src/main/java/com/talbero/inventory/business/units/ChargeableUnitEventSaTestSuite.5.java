package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Billing tests that check when chargeable unit events (CUEs) are created, updated or deleted, and
 * which storage-CUE and billing settings they depend on. Each test sets the settings it needs and
 * clears them in its finally block, so later tests start with them off.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {
	
	private static final Logger LOGGER              					= Logger.getLogger(ChargeableUnitEventSaTestSuite.class.getName());

	/**
	 * testing UpdateLineOperator event using background job
	 */
	public void testInventoryUpdateLineOpBackgroundJob() {
		String ctrId = ArgoTestUtil.getUniqueId("SPLU");
		String cvId = ArgoTestUtil.getUniqueId("SPV", 5);
		String oldLineId = ArgoTestUtil.getUniqueId("TTV", 4);
		String newLineId = ArgoTestUtil.getUniqueId("NTTV", 4);
		String cvLineId = ArgoTestUtil.getUniqueId("CTTV", 4);

		boolean clearData = false;
		LOGGER.info("** testInventoryUpdateLineOpBackgroundJob **");

		// The storage CUE setting must be on before the discharge, or no STORAGE CUE exists for
		// the lookup at the next stage.
		setStorageCueCpx();

		startHibernateAtCpx11();
		// This setting governs how CUEs follow an entity update. It is set at complex scope and
		// cleared again in the finally block.
		setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
		endHibernate();

        startHibernateAtYard1111();

        ContextHelper.getThreadUserContext();

        ScopedBizUnit testLine = findOrCreateTestScopedBizUnit(oldLineId, BizRoleEnum.LINEOP);
        assertNotNull(testLine);
        Long testLineGkey = testLine.getBzuGkey();

        Unit unit = null;
        Serializable ufvGkey = null;
        Serializable unitGkey = null;
        try {
            Equipment eq = findOrCreateTestContainer(ctrId, "2200");
            CarrierVisit vesselVisit = createTestVesselVisit(cvId, cvLineId);
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            // The unit is saved first so that its gkey and its live facility visit exist before
            // they are read.
            _hibernateApi.save(unit);
            unitGkey = unit.getUnitGkey();
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
            ufvGkey = ufv.getUfvGkey();
            unit.setUnitLineOperator(testLine);
            unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(vesselVisit, null, null), null);
            CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
            // The visit goes to INBOUND and then transitions to ARRIVED, so the unit is onboard
            // and can be discharged.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();
        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            endHibernate();
        }

		// Discharge The Container from vessel to yard
        BizResponse dischResp = dischargeFromVessel(cvId, ctrId);
        assertTrueResponseSuccess(dischResp);

        // Gives the CUE extraction started by the discharge time to finish before the lookup.
        sleep(1);

        startHibernateAtYard1111();
        ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE
            .getKey());
        assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
        // Only the gkey is kept; the CUE is hydrated again in a later session.
        Serializable cueGkey = cue.getBexuGkey();
        endHibernate();

        // Change Line Operator
        FieldChanges changes = new FieldChanges();
        // Renaming the line operator's id is the entity update that should reach the CUE's line
        // operator id.
        changes.setFieldChange(ArgoRefField.BZU_ID, oldLineId, newLineId);
        BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "LineOperator", testLineGkey,
            changes);
        assertTrueResponseSuccess(response);

        // Sleeping for the background job to execute!
        sleep(3);

        try {
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            boolean usingJob = isUpdateByJob();
            // This passes if the job path is in use, or if the CUE already carries the new line
            // id.
            assertTrue("Updation of Line Op not done using background Job", usingJob
                    || newLineId.equals(cue.getBexuLineOperatorId()));

            LOGGER.warn("testing unit update");
            // Switches the unit to a line operator with the old id, to check the direct-update
            // path rather than the job path.
            unit.updateLineOperator(findOrCreateTestScopedBizUnit(oldLineId, BizRoleEnum.LINEOP));
            _hibernateApi.flush();
            sleep(1);

            usingJob = isUpdateByJob();
            assertFalse("Updation of Line Op should not done using background Job", usingJob
                    || oldLineId.equals(cue.getBexuLineOperatorId()));

            endHibernate();

        } finally {
			// These calls clear both settings even when an assertion fails.
			nullifyStorageCueCpx();

			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}
	}
	
	/**
	 * Cancel Advice - billing status check 
	 */
	public void testDeleteCUEOnUnitDelete(){
		LOGGER.info("** testDeleteCUEOnUnitDelete **");

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		UserContext user = ContextHelper.getThreadUserContext();
		String eqId = "SPLRF99991239";
		String obCvId = "SPLRFVEMV", ibCvId =  "TRK1", eqType ="23R1";
		
		
		// The fixed ids are purged first, so leftovers from an earlier run cannot change the
		// result.
		purgeUnitsByEqId(eqId);
		purgeCarrierVisit(obCvId);
		purgeCarrierVisit(ibCvId);
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Long ufvGkey = null;
		
		try {
			CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, ibCvId);
			CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(facility, obCvId);
			Equipment equipment = findOrCreateTestContainer(eqId, eqType);
			unit = findOrCreatePreadvisedRoadUnit(ibCv, equipment, "123123", null);
			unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("SPL", BizRoleEnum.LINEOP));
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), obCv);
			
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();

		try {
			startHibernateAtYard1111();
			
			EventType eventOne = EventType.findOrCreateEventType("TestEvent", null, LogicalEntityEnum.UNIT, null);
			// Both event types are made billable, so the events recorded below can be extracted as
			// CUEs.
			EventType eventTwo = EventType.findOrCreateEventType("TestEvent", null, LogicalEntityEnum.UNIT, null);
			eventOne.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
			eventTwo.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
			if (unit != null) {
			    ufv = unit.getUfvForFacilityLiveOnly(facility);
				ufvGkey = ufv != null ? ufv.getUfvGkey() : null;

                unit.recordUnitEvent(eventOne, null, null);
				unit.recordUnitEvent(eventTwo, null, null);
			}

			UnitEventExtractor uee = new UnitEventExtractorPea();
			// Extraction runs only for this unit's facility visit. The CUEs it finds are those
			// with a source event.
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
			List<ChargeableUnitEvent> cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
			for(ChargeableUnitEvent cue : cues){
				// These CUEs are marked INVOICED so that the first cancel-advice request below is
				// refused.
				cue.setBexuStatus("INVOICED");
			}	
			
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}

		BizRequest request = new BizRequest(user);
		// The primary key is the ufv gkey, so the cancel targets this facility visit.
		Object[] primaryKeys = new Serializable[]{ufvGkey};
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", null, null);
		crud.setPrimaryKeys(primaryKeys);
		request.addCrudOperation(crud);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");
		// Invoiced CUEs must block the cancel and return BILLING_EVENT_CANNOT_DELETE_INVOICED.
		assertTrue("Response should contains BILLING_EVENT_CANNOT_DELETE_INVOICED",
				bizResponse.containsMessage(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED));
		
		startHibernateAtYard1111();
		List<ChargeableUnitEvent> cues = null; 
		cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
		for(ChargeableUnitEvent cue : cues){
			// These CUEs go back to QUEUED, so the same request is sent again and must now
			// succeed.
			cue.setBexuStatus("QUEUED");
		}	
		endHibernate();
		
		bizResponse = CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");
		assertFalse("Response should not contains BILLING_EVENT_CANNOT_DELETE_INVOICED",
					bizResponse.containsMessage(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED));

		startHibernateAtYard1111();
		cues = null; 
		cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
		// A successful cancel removes the queued CUEs of this visit.
		assertTrue("CUEs should not be exists", cues.isEmpty());
		
		//Delete Events
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// The unit's event history and extracted records are removed here, so reruns of this
		// fixed-id test start empty.
		List srvList = srvcMgr.getEventHistory(unit);
		Collection eventGkeys = new HashSet();
		if (!srvList.isEmpty()) {
			for (int i = 0; i < srvList.size(); i++) {
				Event ev = (Event) srvList.get(i);
				eventGkeys.add(ev.getEvntGkey());
			}
		}
		UnitEventExtractManager.deleteExtractedEvents(eventGkeys);
		UnitEventExtractManager.deleteRecordByUnitGkey(ufvGkey);
		endHibernate();
	}
	
	/**
	 *  Strip and stuff create storage and line storage CUEs only when the storage CUE settings are enabled.
	 */
	public void testStripStuffCreateRecordInCUETableBasedOnSettings(){
		startHibernateAtYard1111();
		String eqTypeId = "2200";
		String vesselEqId = "KALI1400560";
		String lineId = "KA5";

		purgeUnitsByEqId(vesselEqId);
		purgeCarrierVisit(lineId);
		
		// These are one-element arrays because stripUnit and stuffUnit take and return unit gkeys
		// as Serializable[].
		Serializable[] preStripUnitGkey = new Serializable[1];
		Serializable[] afterStripUnitGkey = new Serializable[1];
		Serializable[] afterStuffUnitGkey = new Serializable[1];
		Unit afterStripUnit = null;
		Unit afterStuffUnit = null;
		ChargeableUnitEvent storageEvent = null, storageLineEvent = null;
		
		ContextHelper.getThreadYard();
		
		endHibernate();
		
		try {
			// Both CUE settings are cleared first. The first strip and stuff must then create no
			// STORAGE or LINE_STORAGE CUE.
			nullifyStorageCueCpx();
			nullifyLineStorageCueCpx();
			startHibernateAtYard1111();
			
			ContextHelper.getThreadUserContext();
			LineOperator.findOrCreateLineOperator(lineId);
			Equipment eq = findOrCreateTestContainer(vesselEqId, eqTypeId);
			CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), lineId, lineId, lineId, lineId, lineId, "KALI VESS5", "KA5LYS", "KA5CS", "KA5IB", "KA5OB", null);
			Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
			unit.setUnitCategory(UnitCategoryEnum.IMPORT);

			CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
			// The unit is fetched again by equipment and declared inbound carrier after the
			// carrier transition.
			unit = findUnitByDeclaredIbCarrier(eq, vesselVisit);
			// First Strip the Unit
			preStripUnitGkey[0] = unit.getUnitGkey();
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			flushHibernate();
			
			//Discharge
			dischargeFromVessel(getTestUserContextAtYrd1111(), lineId, vesselEqId);
			endHibernate();
			
			sleep(3);
			//Strip
			afterStripUnitGkey = stripUnit(preStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStripUnit = reloadUnit(afterStripUnitGkey[0]);
			ufv = afterStripUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNull("Storage event was created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNull("Line Storage event was created", storageLineEvent);
			
			endHibernate();
			
			//Stuff
			afterStuffUnitGkey = stuffUnit(afterStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStuffUnit = reloadUnit(afterStuffUnitGkey[0]);
			assertNotNull(afterStuffUnit);
			ufv = afterStuffUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNull("Storage event was created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNull("Line Storage event was created", storageLineEvent);
			endHibernate();
			
			//CPX setting
			setStorageCueCpx();
			setLineStorageCueCpx();
			
			//Strip
			afterStripUnitGkey = stripUnit(afterStuffUnitGkey);
			
			startHibernateAtYard1111();
			flushHibernate();
			afterStripUnit = reloadUnit(afterStripUnitGkey[0]);
			ufv = afterStripUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNotNull("Line Storage event not created", storageLineEvent);
			
			endHibernate();
			
			//Stuff
			afterStuffUnitGkey = stuffUnit(afterStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStuffUnit = reloadUnit(afterStuffUnitGkey[0]);
			ufv = afterStuffUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNotNull("Line Storage event not created", storageLineEvent);
		
        }
        catch (BizViolation inBizVio) {
			failOnException("testStripStuffCreateRecordInCUETableBasedOnSettings() failed due to some exception :: " , inBizVio);
		}
		finally {
			// This session is ended before the settings are cleared. The settings are cleared even
			// on failure.
			endHibernate();
			nullifyStorageCueCpx();
			nullifyLineStorageCueCpx();
		}	
	}
	
	/**
	 * Off-hire/on-hire of a unit to another line operator updates the line operator of its queued storage CUE.
	 */
	public void testLineOpeatorIdChangeOnCue() {
		String ctrId = ArgoTestUtil.getUniqueId("PAVU", 7);
		String cvId = ArgoTestUtil.getUniqueId("PAV", 5);
		String lineOne = ArgoTestUtil.getUniqueId("OPAV", 4);
		String lineTwo = ArgoTestUtil.getUniqueId("SPAV", 4);

        try {
			setStorageCueCpx();

            startHibernateAtCpx11();
            // The billing extract map is set for this test only and is cleared in the finally
            // block.
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
            endHibernate();

            startHibernateAtYard1111();
            LineOperator line1 = LineOperator.findOrCreateLineOperator(lineOne);
            LineOperator line2 = LineOperator.findOrCreateLineOperator(lineTwo);
            endHibernate();

            BizResponse response = stowPlanContainer(ctrId, cvId);
            assertTrueResponseSuccess(response);

            // The ufv gkey from the stow-plan response identifies the visit in every later lookup
            // and in the off-hire request.
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            startHibernateAtYard1111();
            line1 = LineOperator.findLineOperatorById(lineOne);
            Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
            // The unit starts on line one, so the STORAGE CUE from the discharge carries line
            // one's id.
            unit.updateLineOperator(line1);
            Serializable unitGkey = unit.getUnitGkey();
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
            cue.getBexuGkey();
            // The CUE must still be QUEUED, since the off-hire/on-hire update is expected to act
            // on a queued CUE.
            assertEquals("QUEUED", cue.getBexuStatus());

            unit = Unit.hydrate(unitGkey);
            endHibernate();
                
            // Off-hires the unit and on-hires it to line two as of now, in one request.
            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2.getBzuGkey(), ArgoUtils.timeNow());
            assertFalse("Problem in OffHire/ OnHire", bizResponse.hasRequestFailed());

            startHibernateAtYard1111();
            unit = reloadUnitById(ctrId);
            assertNotNull(unit);
            assertEquals("Line Operator not changed ", line2, unit.getUnitLineOperator());
            // The CUE is looked up again through the unit's active ufv, so it reflects the state
            // after the off-hire/on-hire.
            cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), unit.getUnitActiveUfvNowActive(),
                ChargeableUnitEventTypeEnum.STORAGE);
            // The queued STORAGE CUE must now carry line two's id.
            assertEquals("Problem in OffHire/OnHire", line2.getBzuId(), cue.getBexuLineOperatorId());
            endHibernate();

        } finally {
				nullifyStorageCueCpx();

				startHibernateAtCpx11();
                setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
				endHibernate();
		}
	}
}
