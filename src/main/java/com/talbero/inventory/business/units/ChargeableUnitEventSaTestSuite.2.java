package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.apache.log4j.Logger;

public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(ChargeableUnitEventSaTestSuite.class.getName());

	/**
	 * Checks that a REEFER chargeable event raised by a power change gets outbound carrier details
	 * once the unit's events are extracted.
	 */
	public void testOutboundDetailsForNotMoveCUE() {

		LOGGER.info("** testOutboundDetailsForNotMoveCUE **");
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		UserContext user = ContextHelper.getThreadUserContext();
		String reeferEqId = "BILRF99991239";
		String cvId = "BILRFVEMV";
		String reefertyp = "23R1";

		purgeUnitsByEqId(reeferEqId);
		purgeCarrierVisit(cvId);
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Serializable ufvGkey = null;
		try {
			CarrierVisit obCv = getVvFinder().createTestVesselVisit(facility,"JCLASS","DIS1C","JASON1", cvId,"SPCVES","SPCVESNM","SPCLYD","SPCCAL2","SPCIBVOY2","SPCOBVOY2",null);
			Equipment reeferEq = findOrCreateTestContainer(reeferEqId,reefertyp);
			unit = createYardUnit(reeferEq, yard, "B123.1", CarrierVisit.getGenericTruckVisit(complex), obCv);

			unit.setUnitRequiresPower(Boolean.TRUE);
			unit.setUnitIsPowered(Boolean.FALSE);

		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		// Closes the session so the new unit exists outside it before the reefer record is created
		// through a separate CRUD request.
		endHibernate();
		FieldChanges changes = new FieldChanges();
		// The unit is null here if creation threw, so the reefer record is then created without a
		// unit reference.
		if (unit != null) {
			changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
		}
		changes.setFieldChange(UnitField.RFREC_TIME, new Date());
		changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(1.0));
		changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);
		CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);
		startHibernateAtYard1111();
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
		// Turns on reefer billing at operator scope, keyed by the level-1 coordinate of the thread
		// user's scope, before the power update that should raise the event.
		cp.persistConfigSetting(user,InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE, ArgoScope.OPERATOR, scopeGkey);

		UnitEquipment ue = null; 
		Equipment eq = null;
		try {
			if(unit != null){
				unit.updateOnPowerStatus(Boolean.TRUE,Boolean.TRUE,Boolean.TRUE);
				ue = unit.getUnitPrimaryUe();
				eq = ue.getUeEquipment();
				ufv = unit.getUfvForFacilityLiveOnly(facility);
				ufvGkey = ufv !=null ? (Serializable)ufv.getPrimaryKey():null;
			}
		}catch(BizViolation inBizViolation){
			failOnException("",inBizViolation);
		}
		// The REEFER event is only asserted when one is found; a null result does not fail here.
		ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, eq, ChargeableUnitEventTypeEnum.REEFER, unit);
		if(cue != null){
			assertEquals("REEFER event record in ChargeableCtrEvent is not created", ChargeableUnitEventTypeEnum.REEFER.getKey(), cue.getBexuEventType());

		}
		if(ue != null){
			// Removes the extracted rows keyed by the equipment gkey so the extraction below
			// starts without them.
			UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
		}
		endHibernate();

		try
		{
			startHibernateAtYard1111();
			UnitEventExtractor uee = new UnitEventExtractorPea();
			// Extraction runs in a fresh session for this single visit; ufvGkey is null if the
			// unit had no live visit at the facility.
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
		}catch(BizViolation inBizViolation){
			failOnException("",inBizViolation);
		}
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS,"QUEUED")).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_POWER_CONNECT));
		List chargeableEvents = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// If no queued power-connect event is found, cue still holds the REEFER event found
		// earlier.
		if(!chargeableEvents.isEmpty()){
			cue = (ChargeableUnitEvent)chargeableEvents.get(0);
		}
		assertNotNull("Ouotbound details are not updated ",cue.getBexuObId());

		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List srvList = srvcMgr.getEventHistory(unit);
		// Gathers every event gkey in the unit's history so all extracted events for it can be
		// deleted, not just the one checked.
		Collection eventGkeys = new HashSet();
		if(!srvList.isEmpty()){
			for(int i=0; i<srvList.size();i++){
				Event ev = (Event)srvList.get(i);
				eventGkeys.add(ev.getEvntGkey());
			}
		}
		UnitEventExtractManager.deleteExtractedEvents(eventGkeys);

		if(ue != null){
			UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
		}
		endHibernate();
		// Clears the settings this suite can change so later tests start from defaults.
		nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
		nullifyStorageCueCpx();
	}

	/**
	 * Checks that a category change on the unit is copied to its storage event but leaves an
	 * INVOICED reefer event untouched.
	 */
	public void testUpdateUnitData() {
		String ctrId = ArgoTestUtil.getUniqueId("BIZU", 7);
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId = ArgoTestUtil.getUniqueId("JAS", 5);
		try {
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXmlFromClassPath();
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, xml);
			endHibernate();

			Serializable ufvGkey = createCueByStowDischarge(ctrId, vvId, lineId, new ChargeableUnitEventTypeEnum[]{ChargeableUnitEventTypeEnum.STORAGE, ChargeableUnitEventTypeEnum.REEFER}, Boolean.TRUE);
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			/**check event exists */
			ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created!", storageEvent);
			Serializable storageCueGkey = storageEvent.getBexuGkey();
			ChargeableUnitEvent reeferEvent = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(getFcy111(), Container.findContainer(ctrId), ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("Reefer event not created!", reeferEvent);
			Serializable reeferCueGkey = reeferEvent.getBexuGkey();
			// The reefer event is marked INVOICED before the category change; the asserts below
			// expect its category to stay as it was.
			reeferEvent.setBexuStatus("INVOICED");
			String reeferCategory = reeferEvent.getBexuCategory();
			// Commits the status change before the unit is updated in a new session.
			endHibernate();
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			FieldChanges fc = new FieldChanges();
			fc.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.DOMESTIC);
			unit.applyFieldChanges(fc);
			// Saving the unit is what triggers the extract update enabled by
			// BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.
			_hibernateApi.update(unit);
			endHibernate();

			startHibernateAtYard1111();
			storageEvent = ChargeableUnitEvent.hydrate(storageCueGkey);
			assertEquals(storageEvent.getBexuCategory(), UnitCategoryEnum.DOMESTIC.getKey());
			reeferEvent = ChargeableUnitEvent.hydrate(reeferCueGkey);
			assertEquals("INVOICED", reeferEvent.getBexuStatus());
			assertEquals("Unexpected update found on reefer cue " + reeferEvent + " with status " + reeferEvent.getBexuStatus(), reeferCategory, reeferEvent.getBexuCategory());
		} finally {
			// Runs even on failure so the update-on-entity setting does not leak into other tests.
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}
	}

	/**
	 * Checks that stuffing an empty container closes its MTY storage event and opens a second
	 * storage event for the stuffed visit.
	 */
	public void testCreateChargeableStorageEventWhenStuffingCtr() {
		LOGGER.info("** testCreateChargeableStorageEventWhenStuffingCtr **");
		String ctrId = ArgoTestUtil.getUniqueId("BILU");
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId1 = ArgoTestUtil.getUniqueId("LNES", 4);
		try {
			/** set storage config */
			setStorageCueCpx();
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXMLString();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xml);
			endHibernate();
			/** set the unit line credit status to OAC  */
			startHibernateAtYard1111();
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId1);
			// Gives the line a credit status of OAC and a per-unit guarantee limit of 12000.
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000D);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			/** stow plan the container */
			FieldChanges vsfc = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1);
			vsfc.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);

			BizResponse response = stowPlanContainer(vsfc);
			assertTrueResponseSuccess(response);

			Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			// The unit is set to MTY before discharge so the first storage event is an empty one.
			unit.setUnitFreightKind(FreightKindEnum.MTY);
			unit.getUnitGkey();
			endHibernate();
			/** discharge the container from the vessel */
			BizResponse response2 = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(response2);
			sleep(2);

			startHibernateAtYard1111();
			ufv = UnitFacilityVisit.hydrate(ufvGkey);
			TransloadManager tm = (TransloadManager)Roastery.getBean("transloadManager");
			// Stuffing returns a different visit, whose gkey is kept to find the new storage
			// event.
			UnitFacilityVisit stuffedUfv = tm.stuffUnit(ufv,null,false,null,"stuffed");
			Serializable stuffedUfvGkey = stuffedUfv.getUfvGkey();

			endHibernate();
			startHibernateAtYard1111();
			/** check the chargeable storage events after stuffing */
			ChargeableUnitEvent mtyCue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("MTY chargeable event not found ", mtyCue);
			// The MTY event stays in place and is closed by setting its end time.
			assertNotNull("Event End Time should be updated for the MTY unit after stuffing", mtyCue.getBexuEventEndTime());

			ChargeableUnitEvent stuffedCue = findByUfvGkeyAndEventType(stuffedUfvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("In addition to MTY chargeable event, FCL chargeable event also have to be created", stuffedCue);
			endHibernate();
		} catch (BizViolation e) {
			failOnException("", e);
		}
		finally {
			// Ends any session still open when an exception cut the try block short.
			endHibernate();
			nullifyStorageCueCpx();
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
		}
	}

	/**
	 * Checks that with the carrier-voyage extract map, a discharge event extracted for the unit
	 * carries values in the first two flex strings.
	 */
	public void testVoyageNumberForLine() {
		String ctrId = ArgoTestUtil.getUniqueId("TESU");
		String vvId = ArgoTestUtil.getUniqueId("TESV", 4);
		String lineId1 = ArgoTestUtil.getUniqueId("JSN", 5);
		try {
			/** set storage config */
			setStorageCueCpx();
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXMLStringWithCarrierVoyage();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xml);
			endHibernate();
			startHibernateAtYard1111();
			/** stow plan the container */
			FieldChanges vsfc = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1);
			vsfc.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);

			BizResponse response = stowPlanContainer(vsfc);
			assertTrueResponseSuccess(response);

			Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			startHibernateAtYard1111();
			CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL,vvId);

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			unit.getUnitGkey();
			endHibernate();
			/** discharge the container from the vessel */
			BizResponse response2 = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(response2);


			startHibernateAtYard1111();

			UnitEventExtractor uee = new UnitEventExtractorPea();
			uee.extractUnitEvents(new Serializable[]{ufvGkey});

			// The event type is matched by its key string, here the discharge event.
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, "UNIT_DISCH");
			assertNotNull(chgStrg);
			CarrierVisit cv2=CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL,vvId);
			assertNotNull(cv2);
			assertNotNull("Flex field1 can not be null.",chgStrg.getBexuFlexString01());
			assertNotNull("Flex Field2 can not be null " ,chgStrg.getBexuFlexString02());

			assertNotNull("Outbound voyage number doesn't match ",chgStrg.getBexuFlexString01());
			assertNotNull("Inbound voyage number doesn't match " , chgStrg.getBexuFlexString02());
			endHibernate();
		}catch (BizViolation e) {
			failOnException("", e);
		}

		finally {
			setStorageCueCpx();
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
			startHibernateAtYard1111();
			// Removes the test unit so its container id can't collide with later runs.
			purgeUnitsByEqId(ctrId);
			endHibernate();
		}
	}


	/**
	 * Checks that a vessel discharge creates no billing event by itself, and that extraction then
	 * creates exactly one UNIT_DISCH event.
	 */
	public void testCreateChargeableDischageEventAfterExtract() {
		String cntrId = ArgoTestUtil.getUniqueId("MSNU");
		String cvId = ArgoTestUtil.getUniqueId("MSNV", 4);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		Facility facility = yard.getYrdFacility();
		Unit unit = null;
		try {
			Equipment equip = findOrCreateTestContainer(cntrId, "2200");
			CarrierVisit ibCv = createTestVesselVisit(cvId, "POPEYE");
			unit = findOrCreatePreadvisedVesselUnit(ibCv, equip, "123123", null);
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), null);
			
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The visit is moved to INBOUND first so the ARRIVED transition also moves the units
			// on board.
			ibCv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, ibCv, null,false);

			// Flushes pending changes so the discharge sees the arrived visit and the advised
			// unit.
			flushHibernate();
			getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), ibCv.getCvCvd(), null, null, null);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertNotNull("Unit not created ", unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		assertNotNull("UnitFacilityVisit not created ", ufv);
		Serializable ufvGkey = (Serializable) ufv.getPrimaryKey();
		endHibernate();

		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, facility.getPrimaryKey())).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_DISCH));
		// getUniqueEntityByDomainQuery expects at most one matching row per visit, facility and
		// event type.
		ChargeableUnitEvent cue = (ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		// Before extraction, the discharge must not have produced a chargeable event.
		assertNull("Chargeable Unit Event will be null, since UNIT_DISCHARGE event doesnot create a billing event", cue);

		UnitEventExtractor uee = new UnitEventExtractorPea();
		try {
			int extratedRows = uee.extractUnitEvents(new Serializable[]{ufvGkey});
			// Extraction may return more than one row for the visit, so only a lower bound of 1 is
			// asserted.
			assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);
			DomainQuery dq1 = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
					.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, facility.getPrimaryKey())).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_DISCH));
			ChargeableUnitEvent cue1 = (ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq1);
			assertNotNull("Chargeable Unit Event will now have UNIT_DISCHARGE in the billing event", cue1);
		} catch (BizViolation e) {
			failOnException("", e);
		} finally {
			// Purges the unit and closes the session whether or not the extraction asserts passed.
			purgeUnitsByEqId(cntrId);
			endHibernate();
		}

	}

}
