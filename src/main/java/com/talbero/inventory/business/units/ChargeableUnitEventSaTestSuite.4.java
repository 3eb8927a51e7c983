package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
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
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tests how chargeable unit events (CUEs) in the billing extract follow changes made to units and
 * their facility visits.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Testcase to verify user gets an error when trying to stuff the unit without the required goods and container weight.
     */

	public void testRequiredFieldForStuffedUnit() {
        // Purges any leftover unit with this equipment id in its own session, so makeUfv starts
        // clean and the purge is committed first.
        startHibernateAtYard1111();
        purgeUnitsByEqId("PAVU792036");
        endHibernate();

        startHibernateAtYard1111();

        // UNIT_STUFF is made billable and notifiable, and its effect on unit.unitGoodsAndCtrWtKg
        // is made required and updatable. Stuffing without that weight must then fail.
        EventType eventType = EventType.findOrCreateEventType("UNIT_STUFF", null, LogicalEntityEnum.UNIT, null);
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
        _hibernateApi.saveOrUpdate(eventType);

        EventEffect eEffect = EventEffect.findOrCreateEventEffect("unit.unitGoodsAndCtrWtKg", eventType);
        eEffect.setFieldValue(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
        eEffect.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
        _hibernateApi.saveOrUpdate(eEffect);

        // Commits the event setup before the unit is created and the stuff request runs.
        endHibernate();
        startHibernateAtYard1111();
        Serializable ufvGkey = null;
        try {
            UnitFacilityVisit ufv = makeUfv("PAVU792036", UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unit.setUnitFreightKind(FreightKindEnum.MTY);
            ufvGkey = ufv.getUfvGkey();
            if (unit.getUnitFreightKind() != null) {
                assertTrue("Unit should be empty inorder to stuff in", FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            }
            // The session is closed before CrudDelegate runs the request in its own transaction.
            endHibernate();
        } catch (BizViolation b) {
            failOnException("", b);
        }
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufvGkey);
        // Goods id and goods-and-container weight are sent as null so the required effect rejects
        // the request with EVENT_EFFECT_REQUIRES_FIELD_VALUE.
        changes.setFieldChange(InventoryGuiMetafield.STUFF_GOODS_ID, null);
        changes.setFieldChange(InventoryGuiMetafield.UNIT_GOODS_AND_CTR_WT_KG, null);
        sleep(2);
        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invStuffUnit");
        assertTrue(response.hasRequestFailed());

        assertTrue("Expected the error EVENT_EFFECT_REQUIRES_FIELD_VALUE", response.containsMessage(ServicesPropertyKeys.EVENT_EFFECT_REQUIRES_FIELD_VALUE));

        // Removes the required effect so later tests that stuff units are not rejected. The effect
        // may already be gone, hence the null check.
        startHibernateAtYard1111();

        EventType evtType = EventType.findEventType("UNIT_STUFF");
        EventEffect eEffects = EventEffect.findEventEffect("unit.unitGoodsAndCtrWtKg", evtType);
        if (eEffects != null) {
            HibernateApi.getInstance().delete(eEffects, true);
        }

        endHibernate();
    }

    /**
     * Verifies that after an off-hire/ on-hire of a powered reefer unit, the storage and reefer CUE end time,
     * the CUE UFV time out and the unit's UFV time out all equal the apply date.
     */
    public void testCalculateAllTimeAfterOnHireOffHireforReefer() {

        Unit unit = null;
        UnitFacilityVisit retiredUfv = null;
        String eqtypId = "22R0";
        // Unique ids keep repeated runs from colliding with units, visits or lines left by earlier
        // runs.
        String ctrId = ArgoTestUtil.getUniqueId("JVSU");
        String vvId = ArgoTestUtil.getUniqueId("JMRV", 4);
        String lineId1 = ArgoTestUtil.getUniqueId("NEKL", 4);
        String lineId2 = ArgoTestUtil.getUniqueId("KIRL", 4);

        try {
            // Reefer CUE creation and the extract map are set at complex scope and are reset in
            // the finally block even if the test fails.
            setStorageCueCpx();
            startHibernateAtCpx11();

			setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());

            endHibernate();
            String startDay = "YARD_IN";
            String endDay = "YARD_OUT";

            ArgoCalendar calendar = createTestPowerCalendar();
            startHibernateAtYard1111();
            String sruleIdPower = "UNIT TEST POWER RULE DAY24_HOUR ROUNDING";

            StorageRule rule = StorageRule.findOrCreatePowerRule(sruleIdPower, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
                    Boolean.TRUE, startDay, endDay, calendar);
            rule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);
            rule.setSrulePowerFirstTierRounding(1L);
            rule.setSruleRoundUpHours(12L);
            rule.setSruleRoundUpMinutes(30L);
            HibernateApi.getInstance().update(rule);
            Long sruleGkey = rule.getSruleGkey();
            LineOperator line1 = LineOperator.findOrCreateLineOperator(lineId1);
            // Keeps line1's key because the instance belongs to a session that closes at 155; it
            // is reloaded by key at 174.
            Serializable lineGkey = line1.getPrimaryKey();
            LineOperator line2 = LineOperator.findOrCreateLineOperator(lineId2);
            endHibernate();


            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1, eqtypId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);
            BizResponse response = stowPlanContainer(stowChanges);

            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);


            //Load the unit, attach the power rule to the lines and set its line operator.
            startHibernateAtYard1111();
            UnitFacilityVisit ufvYardIn = UnitFacilityVisit.hydrate(ufvGkey);
            unit = ufvYardIn.getUfvUnit();
            Serializable unitGkey = unit.getUnitGkey();
            unit.setUnitActiveUfv(ufvYardIn);
            // The rule selects units by category IMPORT, which is why the unit's category is set
            // to IMPORT at 185.
            ValueHolder ruleIncludeExemptVh = createPowerRule("ufvUnit.unitCategory", UnitCategoryEnum.IMPORT,
                    sruleIdPower, sruleGkey, 8, null);
            line1 = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineGkey);
            line1.setLinePowerRuleDto(ruleIncludeExemptVh);
            line2.setLinePowerRuleDto(ruleIncludeExemptVh);

            unit.setUnitLineOperator(line1);
            endHibernate();

            startHibernateAtYard1111();
            // Update the power and reefer for this unit.
            try {
                // Re-read by key because the unit from the previous session is detached.
                unit = Unit.hydrate(unitGkey);
                unit.setUnitCategory(UnitCategoryEnum.IMPORT);
                unit.setUnitIsPowered(Boolean.TRUE);
                unit.setUnitRequiresPower(Boolean.TRUE);
                unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
                ReeferRqmnts rfrRqmnts = new ReeferRqmnts();
                rfrRqmnts.setRfreqTempRequiredC(20D);
                unit.getUnitGoods().setGdsReeferRqmnts(rfrRqmnts);

            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            } finally {
                endHibernate();
            }

            //set old date to 2 days back
            Date oldDate = getEffectiveDate(-2);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String oldDateStr = dateFormat.format(oldDate);
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // Backdates completion and time-in before the discharge.
            ufv.setUfvTimeComplete(oldDate);
            ufv.setUfvTimeIn(oldDate);

            endHibernate();


            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));

            assertTrueResponseSuccess(dischResponse);
            startHibernateAtYard1111();

            // Creation time and time-in are set to the old date again after the discharge, which
            // runs as its own request. The visit then carries the backdated values into the
            // off-hire/on-hire.
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvCreateTime(oldDate);
            ufv.setUfvTimeIn(oldDate);

            unitGkey = unit.getUnitGkey();

            ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("Storage event not created", storageEvent);
            // CUE keys are kept so the rows can be re-read in a fresh session after the
            // off-hire/on-hire request.
            Serializable storageCueGkey = storageEvent.getBexuGkey();

            ChargeableUnitEvent reeferEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("Reefer event not created", reeferEvent);
            Serializable reeferCueGkey = reeferEvent.getBexuGkey();
            endHibernate();

            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);
            changes.setFieldChange(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);

            // Off-hires and on-hires the visit to line2 with oldDate as the apply date. The
            // storage CUE end time, the reefer CUE end time, their UFV time-outs and the visit's
            // own time-out must all format equal to oldDateStr.
            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2.getBzuGkey(), oldDate);
            assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent storageEvent2 = ChargeableUnitEvent.hydrate(storageCueGkey);
            ChargeableUnitEvent reeferEvent2 = ChargeableUnitEvent.hydrate(reeferCueGkey);
            retiredUfv = UnitFacilityVisit.hydrate(ufvGkey);

            assertNotNull("UnitFacilityVisit not Found", retiredUfv);
            assertNotNull("Storage event not created", storageEvent2);

            //verify CUE and Unit fields
            assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(storageEvent2.getBexuEventEndTime()).equals(oldDateStr));
            assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(storageEvent2.getBexuUfvTimeOut()).equals(oldDateStr));
            assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", dateFormat.format(retiredUfv.getUfvTimeOut()).equals(oldDateStr));

            //Verify reefer CUE fields
            assertNotNull("Reefer event not created", reeferEvent2);
            assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(reeferEvent2.getBexuEventEndTime()).equals(oldDateStr));
            assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(reeferEvent2.getBexuUfvTimeOut()).equals(oldDateStr));
            assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", dateFormat.format(retiredUfv.getUfvTimeOut()).equals(oldDateStr));
            endHibernate();
        } finally {
            // Resets complex-level billing settings regardless of outcome so other tests see the
            // defaults.
            nullifyStorageCueCpx();
        	nullifyConfigSettings(InventoryConfig.BILLING_CREATE_REEFER, InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }

    /**
     * Verification to test DrayStatus of CUE and Unit are same.
     * Test Cases:
     * 1. Pre-advised Unit to Yard.
     * 2. Vessel visit, Advised Inbound and then set active containers.
     * 3. Set DrayStatus on the unit (ex: Transfer) .
     * 4. Set DrayStatus as null.
     */
    public void testCheckDrayStatusAreSameInCUEAndUnit() {
        // With update-extract-on-entity-update configured, a dray status change on the unit is
        // expected to reach the existing storage CUE without a second extraction.
        startHibernateAtCpx11();
        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
        endHibernate();
        startHibernateAtYard1111();

        String eqId = "NEKU0000987";
        String vesselVisitId = "NEKVESS1";
        // Fixed ids are used, so earlier runs' units, CUEs and vessel visit are purged first.
        purgeUnitsByEqId(eqId);
        purgeChgUnitEventsByEqId(eqId);
        purgeCarrierVisit(vesselVisitId);

        endHibernate();

        setStorageCueCpx();
        startHibernateAtYard1111();


        // UNIT_IN_VESSEL is made non-billable for this test only; the finally block makes it
        // billable again.
        EventType eventType = EventType.findOrCreateEventType("UNIT_IN_VESSEL", null, LogicalEntityEnum.UNIT, null);
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.FALSE);
        _hibernateApi.saveOrUpdate(eventType);
        endHibernate();

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        UserContext user = ContextHelper.getThreadUserContext();
        ConfigProvider cp = ((ConfigProvider) Roastery.getBean("configProvider"));
        // The extract map is persisted at operator scope, keyed by the level-1 scope coordinate of
        // the current user.
        Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);
        try {
            Equipment eq = findOrCreateTestContainer(eqId, "2240");
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "KI1CLS", "KI1SR", "KI1ON", vesselVisitId, "KI1CVES", "KI1CVESNM", "KI1LDS", "KI1CAL", "INKI2", "OUTKI2", null);

            assertNotNull("CarrierVisit not Found", vesselVisit);
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);

            assertNotNull("Unit not Found", unit);

            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(facility);
            assertNotNull("UnitFacilityVisit not Found", ufv);
            Serializable ufvGkey = ufv.getPrimaryKey();

            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

            // The visit is moved to INBOUND and then ARRIVED with its units onboard before the
            // unit is discharged from the inbound visit.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            // Flushes the phase changes before the discharge reads the visit and unit state.
            flushHibernate();

            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

            // Extraction is run explicitly so the storage CUE exists. No dray status has been set
            // yet, so the CUE's dray status must be null.
            UnitEventExtractor uee = new UnitEventExtractorPea();
            uee.extractUnitEvents(new Serializable[]{ufvGkey});

            ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent);
            assertNull("DrayStatus are not null ", storageEvent.getBexuDrayStatus());
            endHibernate();

            startHibernateAtYard1111();
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);
            // The TRANSFER status is committed by endHibernate. The CUE is then read in a new
            // session and compared by its key string "TRANSFER".
            unit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);
            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);
            endHibernate();

            //CHECK DrayStatus for Unit is TRANSFER and for CUE TRANSFER too.
            startHibernateAtYard1111();
            ChargeableUnitEvent storageEvent2 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent2);
            assertEquals("DrayStatus are not same ", "TRANSFER", storageEvent2.getBexuDrayStatus());
            endHibernate();

            //CHECK DrayStatus for Unit is null and for CUE null too.
            startHibernateAtYard1111();
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);
            // Clearing the dray status must also clear it on the CUE, checked in the next session.
            unit.setUnitDrayStatus(null);
            endHibernate();
            startHibernateAtYard1111();

            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);
            ChargeableUnitEvent storageEvent3 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent3);
            assertNull("DrayStatus are not null ", storageEvent3.getBexuDrayStatus());

            endHibernate();
        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            // Cleanup runs even on failure: it resets the billing settings and restores
            // UNIT_IN_VESSEL as billable.
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
            startHibernateAtYard1111();
            eventType = EventType.findOrCreateEventType("UNIT_IN_VESSEL", null, LogicalEntityEnum.UNIT, null);
            eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
            _hibernateApi.saveOrUpdate(eventType);
            endHibernate();

        }

    }

}
