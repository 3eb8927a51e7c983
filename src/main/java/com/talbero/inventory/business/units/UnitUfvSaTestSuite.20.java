package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.event.Event;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    public void testDateTruncateIsSameAsInstantCheck() {
        Date dt = getDate(1, 8, 48, 0, 12).getTime();
        // Field 5 is Calendar.DATE, so this truncates to the start of the day. This reference
        // value is computed before the yard session starts.
        Date dateByTruncate = DateUtils.truncate(dt, 5);
        startHibernateAtYard1111();
        // ArgoUtils.truncate must give the same instant as the commons-lang truncate of the same
        // date and field.
        Date dateByInstant = ArgoUtils.truncate(dt, 5);
        assertEquals(dateByTruncate, dateByInstant);
        endHibernate();
    }

    public void testIsMoveEventRestowReasonNull() {
        final String ctrId = "MYCNT294786";
        // A one-element array lets the callback hand the created gkey back, since captured locals
        // must be effectively final.
        final Serializable[] ufvGkey = new Serializable[1];
        //** Create unit for discharge
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    // Reruns reuse this fixed id, so earlier units are purged first. The move
                    // event query below counts events by unit id and expects exactly one.
                    purgeUnitsByEqId(ctrId);
                    CarrierVisit cv = createTestVesselVisit("BEST1000", "POPEYE");
                    ScopedBizUnit lineOperator = ScopedBizUnit.findOrCreateScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);
                    // Arrival is conditional so that a visit already at the facility is not
                    // arrived again.
                    if(!cv.isAtFacility()) {
                        cv.arriveToFacility(null);
                    }
                    // The unit starts S20_INBOUND on the vessel, with the same visit as inbound
                    // and outbound carrier.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.THROUGH, "2200", cv, cv);
                    ufvGkey[0] = ufv.getUfvGkey();
                    ufv.getUfvUnit().updateLineOperator(lineOperator);
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occurred at unit creation", inBizViolation);
                }
            }
        });
        //** Update UfvHandlingReason and UfvRestowType
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InvField.UFV_HANDLING_REASON, HandlingReasonEnum.VESSELOP);
        changes.setFieldChange(InvField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW);

        // The update runs through a biz request after the creation transaction has committed. The
        // discharge below reads the handling reason it stores.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);

        BizRequest req = new BizRequest(getTestUserContext());
        req.addCrudOperation(crud);
        CrudDelegate.executeBizRequest(req,"invUpdateSparcsDetails");

        // throwIfError makes assertion failures raised inside the callback fail the test.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                Unit unit = ufv.getUfvUnit();
                try {
                    //** Perform unit discharge
                    LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "45E", "", unit.getBasicLength(), false);
                    // Moving an inbound unit into a yard slot is the discharge, so the transit
                    // state must become S40_YARD and a move event must be written.
                    unit.move(yardPosition);
                    assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

                    //** Get the unit discharge event and check if unit discharge handling reason matches
                    MetafieldId mveUfvUnitid = MetafieldIdFactory.getCompoundMetafieldId(
                            ServicesMovesField.MVE_UFV,
                            UnitField.UFV_UNIT_ID);
                    DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent");
                    dq.addDqPredicate(PredicateFactory.eq(mveUfvUnitid, ctrId));
                    List<MoveEvent> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                    // Only the discharge should have produced a move event for this unit.
                    assertEquals(1, list.size());
                    MoveEvent dischargeEvent = list.get(0);

                    //** Check if ufvHandlingReason and mveRestowReason are same
                    assertNotNull(dischargeEvent.getMveRestowReason());
                    // The discharge copies the ufv handling reason's key into the move event's
                    // restow reason.
                    assertEquals(ufv.getUfvHandlingReason().getKey(), dischargeEvent.getMveRestowReason());
                } catch(BizViolation e) {
                    failOnException("Exception at Unit Move Operation", e);
                }
            }
        });
    }



    public void testPartialDischargeBundledContainerTransitStateAfterResetFromXPS() {

        final String vvId = "LGKVV10";
        final String trkId = "TRK9283";
        final String masterEqId1 = "BUNU0230239";
        final String slaveEqId1 = "BUNU1230239";
        // Each session is its own transaction, so entities are passed between sessions by gkey and
        // hydrated again.
        final Serializable[] masterUfvGkey = new Serializable[1];
        final Serializable[] slaveUfvGkey = new Serializable[1];
        final Serializable[] vesselVisitGkey = new Serializable[1];

        // First we clear out the old data if we're running multiple times.
        final String bndltyp = "2260";
        // Both units and both visits are purged first so fixed ids do not pick up state from an
        // earlier run.
        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            purgeUnitsByEqId(masterEqId1);
            purgeUnitsByEqId(slaveEqId1);

            purgeAllVisits(complex, vvId);
            purgeAllVisits(complex, trkId);
        }).throwIfError();

        // Create a vessel visit with two preadvised containers and bundle them
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId);
            vesselVisitGkey[0] = vesselVisit.getCvGkey();

            Unit masterUnit = null;
            Unit slaveUnit = null;

            try {
                String slot1 = "420182";
                String slot2 = "420184";

                Equipment ctr1 = findOrCreateTestContainer(masterEqId1, bndltyp);
                Equipment slaveEq1 = findOrCreateTestContainer(slaveEqId1, bndltyp);

                masterUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctr1, slot1, null);
                slaveUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq1, slot2, null);

                assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, masterUnit.getUnitVisitState());
                assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, slaveUnit.getUnitVisitState());

                // The slave's equipment becomes payload of the master unit, bundling the two. The
                // slave unit keeps its own ufv, which is checked below.
                masterUnit.attachEquipment(slaveEq1, EqUnitRoleEnum.PAYLOAD, true);

                UnitFacilityVisit ufv1 = masterUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                assertNotNull(ufv1);
                masterUfvGkey[0] = ufv1.getUfvGkey();
                assertEquals("wrong transit state", UfvTransitStateEnum.S10_ADVISED, ufv1.getUfvTransitState());

                UnitFacilityVisit ufv2 = slaveUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                assertNotNull(ufv2);
                slaveUfvGkey[0] = ufv2.getUfvGkey();
                assertEquals("wrong transit state", UfvTransitStateEnum.S10_ADVISED, ufv2.getUfvTransitState());

                // Arrive the vessel and bring its units inbound
                CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

                // The visit is skipped to INBOUND and then transitioned to ARRIVED, which must
                // make both units ACTIVE and S20_INBOUND.
                vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);

                cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);

                assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, masterUnit.getUnitVisitState());
                assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());

                assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, slaveUnit.getUnitVisitState());
                assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            CarrierVisit vesselVisit = CarrierVisit.hydrate(vesselVisitGkey[0]);

            // Only the master is partially discharged. The next session checks that the slave
            // followed it.
            ufv.doPartialDischarge();

            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
            // After a partial discharge the unit is S30_ECIN while its last known position is
            // still on the inbound vessel.
            assertEquals("expected vessel position", vesselVisit, ufv.getUfvLastKnownPosition().resolveInboundCarrierVisit());
        }).throwIfError();

        // This is checked in a fresh session so the states are read after the discharge has
        // committed.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveUfvGkey[0]);

            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, masterUfv.getUfvTransitState());
            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, slaveUfv.getUfvTransitState());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);

            // Recomputing the master's transit state alone must bring both bundled units back to
            // S20_INBOUND.
            ufv.updateUfvTransitState(true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveUfvGkey[0]);

            assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, masterUfv.getUfvTransitState());
            assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, slaveUfv.getUfvTransitState());
        }).throwIfError();
    }

    public void testEventFieldChangesOfUpdateDestinationForMultipleUFV() {
        final Serializable[] ufvGkey = new Serializable[2];
        final Serializable[] unitGkey = new Serializable[2];
        // Unique ids keep reruns from colliding. The purge below still clears anything left under
        // them.
        final String ctrId = ArgoTestUtil.getUniqueId("LGKU");
        final String ctrId1 = ArgoTestUtil.getUniqueId("LGVU");
        final String vesselVisitId = ArgoTestUtil.getUniqueId("ASK", 5);
        final String destination1 = "VAI";
        final String destination2 = "LGK";
        final String lineId = "LGK";
        final EquipType[] eqtyp = new EquipType[1];
        final Facility[] facilities = new Facility[1];
        final Serializable[] cvGkey = new Serializable[1];
        final CarrierVisit[] cv = new CarrierVisit[1];

        sessionForYard1111().invokeRunnable(() -> {
            Facility facility = ContextHelper.getThreadFacility();
            Complex complex = facility.getFcyComplex();

            purgeUnitsByEqId(ctrId);
            purgeUnitsByEqId(ctrId1);
            purgeAllVisits(complex, vesselVisitId);
        }).throwIfError();

        // Create a vessel visit with an itinerary
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);

            Facility facility = ContextHelper.getThreadFacility();

            String currentPort = facility.getFcyRoutingPoint().getPointId();
            CarrierVisit cv1 = createTestVesselVisit(vesselVisitId, lineId);

            assertNotNull(cv1);
            cv1.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
            cv1.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
            cvGkey[0] = cv1.getCvGkey();
            eqtyp[0] = EquipType.findEquipType("2200");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = ContextHelper.getThreadYard();

            assertNotNull(yard);
            yard.getYrdFacility();
            cv[0] = CarrierVisit.hydrate(cvGkey[0]);

            // Only the equipment type id is read from the type loaded in the earlier session.
            findOrCreateTestContainer(ctrId, eqtyp[0].getEqtypId());
            findOrCreateTestContainer(ctrId1, eqtyp[0].getEqtypId());
        }).throwIfError();

        // create yardborn unit
        try {
            // Both units are created in the same yard slot with the same visit as inbound and
            // outbound carrier.
            unitGkey[0] = createYardbornUnitAndUfv(ctrId, cv[0], cv[0], UfvTransitStateEnum.S40_YARD,
                    UnitCategoryEnum.STORAGE, "F07G.1");
            unitGkey[1] = createYardbornUnitAndUfv(ctrId1, cv[0], cv[0], UfvTransitStateEnum.S40_YARD,
                    UnitCategoryEnum.STORAGE, "F07G.1");
        } catch (BizViolation inBizViolation) {
            failOnException("Unit could not be created!", inBizViolation);
        }

        // Collect the active ufvs of both units
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit1 = Unit.hydrate(unitGkey[0]);
            Unit unit2 = Unit.hydrate(unitGkey[1]);

            assertNotNull(unit1);
            assertNotNull(unit2);
            UnitFacilityVisit ufv1 = unit1.getUnitActiveUfv();
            UnitFacilityVisit ufv2 = unit2.getUnitActiveUfv();

            assertNotNull(ufv1);
            assertNotNull(ufv2);

            ufvGkey[0] = ufv1.getUfvGkey();
            ufvGkey[1] = ufv2.getUfvGkey();
        }).throwIfError();

        // Unit reroute with UFV_DESTIN
        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_DESTIN, destination1);

            try {
                // Both ufv gkeys go into a single call, so the first UNIT_REROUTE event of each
                // unit records its own change.
                getRerouteMngr().updateRouting(ufvGkey, changes);
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();

        // Unit Re-Route for 2nd time
        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_DESTIN, destination2);

            try {
                getRerouteMngr().updateRouting(ufvGkey, changes);
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();

            assertNotNull(unit);
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit));

            // The most recent UNIT_REROUTE event is the one from the second reroute.
            Event rollEvent = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_REROUTE), unit);

            assertNotNull(rollEvent);

            List<ValueObject> eventFieldChanges = rollEvent.getEventFieldChanges();//Previous value should be destination1

            assertNotNull(eventFieldChanges);
            assertTrue(!eventFieldChanges.isEmpty());
            // Only UFV_DESTIN was changed, so the event must hold exactly one field change.
            assertTrue(eventFieldChanges.size() == 1);
            for (ValueObject vaoFieldChange : eventFieldChanges) {
                MetafieldId metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);
                Object prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
                Object newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);

                assertNotNull("Previour value is not recorded ", prevValue);
                assertEquals("Previous value is different in event field changes Of Unit " + unit.getUnitId(), destination1, (String) prevValue);
            }


            // The second unit is checked the same way, because a multi-ufv update must record the
            // previous value for every unit, not only the first.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey[1]);

            assertNotNull(ufv1);

            Unit unit1 = ufv1.getUfvUnit();

            assertNotNull(unit1);
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit1));

            Event rollEvent1 = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_REROUTE), unit1);

            assertNotNull(rollEvent1);

            List<ValueObject> eventFieldChanges1 = rollEvent1.getEventFieldChanges();//Previous value should be destination1

            assertNotNull(eventFieldChanges1);
            assertTrue(!eventFieldChanges1.isEmpty());
            assertTrue(eventFieldChanges1.size() == 1);
            for (ValueObject vaoFieldChange : eventFieldChanges1) {
                MetafieldId metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);
                Object prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
                Object newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);

                assertNotNull("Previour value is not recorded ", prevValue);
                assertEquals("Previous value is different in event field changes Of Unit " + unit1.getUnitId(), destination1, (String) prevValue);
            }
        }).throwIfError();

    }

}
