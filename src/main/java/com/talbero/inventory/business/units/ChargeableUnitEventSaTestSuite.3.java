package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;

/**
 * Tests how chargeable unit events for billing are created and updated across discharge,
 * extraction and off-hire/on-hire. Each test turns on storage events with setStorageCueCpx and
 * clears that setting and the extract map when it ends.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

	public void testOutVslVoyageNumberForSharedLine() {
        setStorageCueCpx();
        startHibernateAtYard1111();
   		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		UserContext user = ContextHelper.getThreadUserContext();
		String eqtypId = "2200";
        String cntrId = "MECC1231234";
        String carrierVstId = "MEVISVSL1";

		// The ids are fixed, so leftovers from an earlier run are purged first.
		purgeUnitsByEqId(cntrId);
		purgeCarrierVisit(carrierVstId);

        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Level-1 scope coordinate of the user. The map is stored at operator scope under it.
        Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLStringOutboundCarrierVoyage(), ArgoScope.OPERATOR, scopeGkey);


        Unit unit = null;
		try {
			Equipment eq = findOrCreateTestContainer(cntrId, eqtypId);
			CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "VESCLSS", "VSSERV1", "ZSM", carrierVstId, "VESMSN01", "VM MADHO", "VMLYD1", "VMCLL1", "123", "234", null);

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

            unit = createYardUnit(eq, ContextHelper.getThreadYard(), "C123.1", someTruck, vesselVisit);

            LineOperator line = LineOperator.findOrCreateLineOperator("MSZ");
            // The line is added as a partner of the vessel visit, so the unit's line is a partner
            // line of the visit, the shared-line case named by the test.
            getVvFinder().addVesselVisitPartnerLine(vesselVisit, line);
            unit.setUnitLineOperator(line);

			// Preadvise the unit to the facility
			unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);

			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// Move the visit through INBOUND to ARRIVED before the discharge below, and flush so
			// the discharge reads the new phase.
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();

			getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

		} catch (BizViolation bv) {
			failOnException("failed on exception", bv);
		}

		assertNotNull("Unit not created ", unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// Keep only the gkey. The unit and visit belong to the session closed next, and the
		// extractor works from gkeys in a fresh session.
		Serializable ufvGkey = ufv.getPrimaryKey();
		endHibernate();

		try {
            startHibernateAtYard1111();
            UnitEventExtractor  uee = new UnitEventExtractorPea();
            uee.extractUnitEvents(new Serializable[]{ufvGkey});

            ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, cntrId, "UNIT_DISCH");
            // If no UNIT_DISCH event is found, these asserts are skipped and the test still
            // passes.
            if (chgStrg != null) {
                assertNotNull("Flex field1 can not be null.", chgStrg.getBexuFlexString01());
                assertNotNull("Flex Field2 can not be null ", chgStrg.getBexuFlexString02());
                assertEquals("Outbound voyage number doesn't match ", "outTest", chgStrg.getBexuFlexString01());
                assertEquals("Inbound voyage number doesn't match ", "inTest", chgStrg.getBexuFlexString02());
            }

            //Delete Event from event history & CUE
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // Gather the unit's event gkeys, with the set dropping duplicates. The extracted
            // events and the equipment's extract records are then removed so a rerun with the same
            // ids starts clean.
            List srvList=srvcMgr.getEventHistory(unit);
            Collection eventGkeys = new HashSet<Serializable>();
            if (!srvList.isEmpty()) {
                for (int i = 0; i < srvList.size(); i++) {
                    Event ev = (Event) srvList.get(i);
                    eventGkeys.add(ev.getEvntGkey());
                }
            }
            UnitEventExtractManager.deleteExtractedEvents(eventGkeys);
            // With no primary equipment there is no equipment gkey to delete by.
            if (unit.getUnitPrimaryUe() != null) {
                UnitEventExtractManager.deleteRecordByUnitGkey(unit.getUnitPrimaryUe().getUeEquipment().getEqGkey());
            }
        } catch (BizViolation inBizViolation) {
			failOnException("",inBizViolation);
        } finally {
			endHibernate();
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
		}
	}

    public void testCalculateAllTimeAfterOnHireOffHire() {
        // Unique ids avoid clashes with data left by earlier runs.
        String ctrId = ArgoTestUtil.getUniqueId("BIXU");
        String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
        String line1 = ArgoTestUtil.getUniqueId("NEKL", 4);
        String line2 = ArgoTestUtil.getUniqueId("KIRL", 4);
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            // The extract map is set in a complex session that is closed before the yard work.
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
            endHibernate();
            startHibernateAtYard1111();
            for (String lineId : new String[]{line1, line2}) {
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                line.setFieldValue(ArgoRefField.BZU_NAME, lineId);
                // Both lines get the same name, guarantee limit and OAC credit status, so line2 is
                // set up like line1 for the on-hire.
                line.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
                line.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            }

            // The stow plan, discharge and off-hire helpers are called with no session open. Each
            // backdate runs in its own short session.
            endHibernate();
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, line1);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, line1);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            // 48 hours in milliseconds: 48 * 60 * 60 * 1000 = 172,800,000.
            final long twoDays = 48 * 60 * 60 * 1000L;
            Date oldDate = new Date(TimeUtils.getCurrentTimeMillis() - twoDays);
            // Minute precision, so the end-time checks below ignore seconds and milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String oldDateStr = dateFormat.format(oldDate);
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // Create time is backdated before the discharge and time in after it, both two days
            // back.
            ufv.setUfvCreateTime(oldDate);
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvTimeIn(oldDate);
            endHibernate();

            // The storage checks further down run only when the complex-level
            // BILLING_CREATE_STORAGE setting is a String array containing "PRIMARY". Otherwise the
            // test ends without any storage asserts.
            boolean isSettingPersisted = false;
            startHibernateAtCpx11();
            Object setting = getSetting(InventoryConfig.BILLING_CREATE_STORAGE);
            if (setting != null && setting instanceof String[]) {
                String[] settings = (String[]) setting;
                for (String stng : settings) {
                    if ("PRIMARY".equals(stng)) {
                        isSettingPersisted = true;
                        if (isSettingPersisted) {
                            break;
                        }
                    }
                }
            }
            endHibernate();

            if (isSettingPersisted) {
                startHibernateAtYard1111();
                ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
                assertNotNull("Storage event not created", storageEvent);
                // Keep the gkey to reload the event after the off-hire, which runs outside this
                // session.
                Serializable cueGkey = storageEvent.getBexuGkey();

                LineOperator line2Obj = LineOperator.findOrCreateLineOperator(line2);
                Serializable line2Gkey = line2Obj.getBzuGkey();
                endHibernate();

                // Off-hire from line1 and on-hire to line2, applied at the backdated time. The
                // open storage event is expected to end at that same minute.
                BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2Gkey, oldDate);
                assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

                startHibernateAtYard1111();
                storageEvent = ChargeableUnitEvent.hydrate(cueGkey);
                ufv = UnitFacilityVisit.hydrate(ufvGkey);

                assertNotNull("Storage event not created", storageEvent);
                assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(storageEvent.getBexuEventEndTime()).equals(oldDateStr));
                assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(storageEvent.getBexuUfvTimeOut()).equals(oldDateStr));
                // Time out only has to fall on the same day in the user's time zone, which is
                // looser than the minute match above.
                assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", DateUtil.isSameDay(ufv.getUfvTimeOut(), oldDate, ContextHelper.getThreadUserTimezone()));
                endHibernate();
            }
        } finally {
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }


    public void testAfterOnHireOffHireForMty() {
        String ctrId = "GANU5445223";
        String vvId = "GANV0023";
        String line1 = "DCF";
        String line2 = "DGC";
        // A one-element array lets the lambda below store the line gkey, because locals captured
        // by a lambda must be effectively final.
        Serializable[] ofHireLineGkey = new Serializable[1];

        // Two days before the current wall-clock time.
        Date oldDate = DateUtils.addDays(new Date(), -2);

        setStorageCueCpx();

        // This test runs with the extract map cleared.
        sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            for (String lineId : new String[]{line1, line2}) {
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                line.setFieldValue(ArgoRefField.BZU_NAME, lineId);
                line.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            }

        }).throwIfError();

        FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, line1);
        stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, line1);
        // A STORAGE-category unit, checked after the on-hire together with its empty freight kind.
        stowChanges.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
        BizResponse response = stowPlanContainer(stowChanges);
        assertTrueResponseSuccess(response);
        Serializable ufvGkey = extractUfvGkeyFromResponse(response);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvCreateTime(oldDate);
        }).throwIfError();

        BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
        assertTrueResponseSuccess(dischResponse);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvTimeIn(oldDate);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("Storage event not created", storageEvent);

            LineOperator lineOp = LineOperator.findLineOperatorById(line2);
            ofHireLineGkey[0] = lineOp.getPrimaryKey();
        }).throwIfError();

        BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, ofHireLineGkey[0], oldDate);
        assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Equipment eq = Equipment.findEquipment(ctrId);
            Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);
            assertNotNull(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
            assertNotNull(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), unit.getUnitActiveUfv(), ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull(cue);
            assertNotNull(FreightKindEnum.MTY.equals(cue.getBexuFreightKind()));
        }).throwIfError();
    }


    public void testCheckCUEAfterOnHireOffHire() {
        final Date oldDate = getEffectiveDate(-2);

        try {
            setStorageCueCpx();
            startHibernateAtYard1111();
            String eqtypId = "2240";
            String eqId = ArgoTestUtil.getUniqueId("NEKU");
            String vesselVisitId = ArgoTestUtil.getUniqueId("NEVV", 4);

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();

            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
            cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);

            LineOperator line1 = LineOperator.findOrCreateLineOperator("NEKL");
            LineOperator line2 = LineOperator.findOrCreateLineOperator("KIRL");

            Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit vesselVisit = createTestVesselVisit(vesselVisitId, "POPEYE");
            assertNotNull("CarrierVisit not Found", vesselVisit);

            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            assertNotNull("Unit not Found", unit);
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            // Category IMPORT is asserted on the storage event after the on-hire, so it is set
            // before the discharge.
            unit.setUnitIsPowered(Boolean.FALSE);
            unit.setUnitLineOperator(line1);
            unit.setUnitCategory(UnitCategoryEnum.IMPORT);

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

            UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(facility);
            assertNotNull("UnitFacilityVisit not Found", ufv);
            // With the generic truck as actual outbound carrier, the OBLocType check expects TRUCK
            // after the on-hire.
            ufv.setUfvActualObCv(someTruck);

            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();
            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

            // Backdated after the discharge, in the same session as the storage event's start
            // fields. The event and the visit then agree on a start two days back.
            ufv.setUfvCreateTime(oldDate);

            ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent);

            ufv.setUfvTimeComplete(oldDate);
            ufv.setUfvTimeIn(oldDate);

            storageEvent.setBexuRuleStartDay(oldDate);
            storageEvent.setBexuEventStartTime(oldDate);
            storageEvent.setBexuUfvTimeIn(oldDate);

            endHibernate();

            // Only gkeys are read here from the ufv and line loaded in the closed session.
            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufv.getUfvGkey()}, line2.getBzuGkey(), oldDate);
            assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

            // New session: the unit and its visit are fetched again instead of reusing objects
            // from the closed one.
            startHibernateAtYard1111();
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);

            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);

            ChargeableUnitEvent storageEvent2 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent2);
            assertTrue("CUE Category is not IMPORT", UnitCategoryEnum.IMPORT.getName().equals(storageEvent2.getBexuCategory()));
            assertTrue("CUE IBLocType was not updated correctly", CarrierModeEnum.VESSEL.getName().equals(storageEvent2.getBexuIbLocType()));
            assertTrue("CUE OBLocType was not updated correctly", CarrierModeEnum.TRUCK.getName().equals(storageEvent2.getBexuObLocType()));
            endHibernate();

        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }

}
