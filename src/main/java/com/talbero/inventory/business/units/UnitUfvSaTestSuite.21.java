package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

/**
 * Tests whether a routing update on an import unit raises a UNIT_MERGE event with an older advised
 * export unit for the same container. CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE sets the age
 * limit in days.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase{


    /**
     * An advised unit older than the configured number of days must not be merged into the import
     * unit when its routing changes.
     */
    public void testDisAllowMeaselyMergeBasedSettingValue() {

        String ctrId = "LGKU0180665";
        final String cvId = "ASKCV";
        final String cvId1 = "ASKCV1";
        // Single-element arrays carry values out of the lambdas, which may only capture
        // effectively final locals.
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try{
            sessionForCpx11().invokeRunnable(() -> {

                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                // Purging first means the units created below start with no earlier units for this
                // container id.
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {
                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    UnitFacilityVisit advisedUfv = (UnitFacilityVisit) expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // With the setting at 30, a create time 35 days back puts the advised unit
                    // outside the window, and the test then expects no UNIT_MERGE event on the
                    // import unit.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(35));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());
                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The import unit declares the advised unit's visit as inbound while its
                    // actual inbound visit is the other vessel visit. The checks below look at
                    // which of the two remains after the update.
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            // The request moves the POD to MAA and turns the import into a transship through the
            // invUpdateRouting path. The merge outcome is checked only after this request.
            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

            // The keys array holds the single import facility visit captured above, so only that
            // visit is updated.
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

            // assert the CRUD operation succeeded
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                // The facility visit is fetched again by primary key in a new session rather than
                // reusing the entity from the setup block.
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);
                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);
                Routing routing=unit.getUnitRouting();
                assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
                // The actual inbound visit must still be cvId1 after the update.
                assertEquals(" Vesssel visit details not override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                // The event is looked up on the import unit, so a merge is seen only if it was
                // recorded against that unit.
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNull("Not Expecting UNIT_MERGE event",event);
            }).throwIfError();
        }finally{
            // Runs even when an assertion fails, so later tests do not inherit the 30-day value.
            sessionForYard1111().invokeRunnable( () -> {

                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    /**
     * An advised unit younger than the configured number of days is merged when the import unit's
     * routing changes.
     */
    public void testAllowMeaselyMergeBasedSettingValue(){

        // Each test uses its own container and visit ids so units from one test do not take part
        // in another test's merge check.
        String ctrId = "LGKU1180665";
        final String cvId = "ASVCV";
        final String cvId1 = "ASVCV1";
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try{
            sessionForCpx11().invokeRunnable(() -> {

                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {
                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    // Unlike the first test, the advised unit and its facility visit also carry
                    // vesselVisit as their inbound visit.
                    expUnit.setUnitDeclaredIbCv(vesselVisit);
                    UnitFacilityVisit advisedUfv = (UnitFacilityVisit) expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    advisedUfv.setUfvActualIbCv(vesselVisit);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // A create time 20 days back falls inside the 30-day window set above, and the
                    // test then expects a UNIT_MERGE event on the import unit.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(20));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1",genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());
                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

            // assert the CRUD operation succeeded
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);
                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);
                Routing routing=unit.getUnitRouting();
                assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                assertEquals(" Vesssel visit details override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNotNull("Not Expecting UNIT_MERGE event",event);
            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable( () -> {

                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    /**
     * Same scenario and expectations as testAllowMeaselyMergeBasedSettingValue, with the update
     * steps outside any try/finally.
     */
    public void testAllowMeaselyMergeWithoutSetting(){

        String ctrId = "LGKU2180665";
        final String cvId = "ASGCV";
        final String cvId1 = "ASGCV1";
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        sessionForCpx11().invokeRunnable(() -> {

            setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            purgeUnitsByEqId(ctrId);
            purgeAllVisits(complex, cvId);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            try {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                assertNotNull("unit not found", expUnit);
                expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                expUnit.setUnitDeclaredIbCv(vesselVisit);
                UnitFacilityVisit advisedUfv = (UnitFacilityVisit) expUnit.getUnitUfvSet().iterator().next();
                assertNotNull(advisedUfv);
                advisedUfv.setUfvActualIbCv(vesselVisit);
                expGkey[0] = advisedUfv.getPrimaryKey();
                LocalDate now = LocalDate.now();
                // Same ages as the previous test: a 20-day-old advised unit against a 30-day
                // setting, so a UNIT_MERGE event is expected after the routing update.
                Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(20));
                expUnit.setUnitCreateTime(twoWeekssBefore);

                Container ctr = createContainer(ctrId, "2200");
                Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                assertNotNull("unit not found", impUnit);
                assertNotNull(impUnit.getUnitRouting());
                impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                impUnit.setUnitDeclaredIbCv(vesselVisit);
                impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                impUnit.getUnitActiveUfv().updateObCv(genCv);
                impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
            podGkey[0] = pod[0].getPointGkey();
        }).throwIfError();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

        // assert the CRUD operation succeeded
        assertTrueResponseSuccess(response);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
            assertNotNull(unitFacilityVisit);
            Unit unit = unitFacilityVisit.getUfvUnit();
            assertNotNull(unit);
            Routing routing=unit.getUnitRouting();
            assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            assertEquals(" Vesssel visit details override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
            EventManager em = (EventManager) Roastery.getBean("eventManager");
            EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
            Event event = em.getMostRecentEventByType(resolvedEventType, unit);
            assertNotNull("Not Expecting UNIT_MERGE event",event);
        }).throwIfError();
    }

}
