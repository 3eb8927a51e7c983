/*
 * Drives the unit event update business request through end-to-end cases and checks the stored
 * billable flag and billing extract batch id afterwards. Each case gets one unit event in its own
 * transaction and then closes the Hibernate session. It sends a CRUD update carrying field changes
 * for the event gkey, then opens a new session and reloads the event to read its stored state.
 * Switching an event to billable must leave the batch id at the negative default value. Leaving it
 * non-billable or switching it back must leave the batch id null. One case takes its event from a
 * real vessel discharge with storage chargeable unit events turned on.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.web.ServicesGuiMetafield;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class UpdateUnitEventSaTestSuite extends AbstractInventoryTestCase {

    public UpdateUnitEventSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(UpdateUnitEventSaTestSuite.class);
    }

    //------------------------------------------------------------------------
    //  MSR Event - Non billable to Billable with Batch Id check.
    //------------------------------------------------------------------------
    public void testNonBillableToBillableWithBatchId() {
        // Unique ids keep each case's unit and event type apart from those made by other cases or
        // runs.
        String UNIT_ID = ArgoTestUtil.getUniqueId("MSRU", 7);
        String EVENT_ID = ArgoTestUtil.getUniqueId("MSR_EVENT", 4);

        // The event type is created non-billable, so the unit starts with one event whose batch id
        // is unset.
        Serializable unitGkey = createTestUnitWithAnEvent(UNIT_ID, EVENT_ID, Boolean.FALSE);

        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        EventType eventType = EventType.findEventType(EVENT_ID);

        List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
        // The new unit has exactly one event of the new type, so index zero is the event under
        // test.
        assertTrue((evntList != null) && (evntList.size() == 1));
        Event evnt = evntList.get(0);
        Long evntGkey = evnt.getEvntGkey();
        assertNull(evnt.getEvntBillingExtractBatchId());

        FieldChanges changes = new FieldChanges();
        // The billable flag is changed together with a note, and the request names the event only
        // by its gkey.
        changes.setFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, Boolean.TRUE);
        changes.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "Testing-Case1");
        // The session is closed before the request, and the event is reloaded in a fresh session
        // afterwards. This way the result is read back from storage rather than from objects
        // loaded here.
        endHibernate();
        BizResponse response = updateUnitEvent(changes, evntGkey);
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey);
        // Making the event billable must set the batch id to the negative default rather than
        // leave it null.
        assertTrue(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE.equals(evnt.getEvntBillingExtractBatchId()));
        endHibernate();
    }

    //------------------------------------------------------------------------
    //  MSR Event - Non billable to Non-Billable.
    //------------------------------------------------------------------------
    public void testNonBillableToNonBillable() {
        String UNIT_ID = ArgoTestUtil.getUniqueId("MSRU", 7);
        String EVENT_ID = ArgoTestUtil.getUniqueId("MSR_EVENT", 4);

        Serializable unitGkey = createTestUnitWithAnEvent(UNIT_ID, EVENT_ID, Boolean.FALSE);

        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        EventType eventType = EventType.findEventType(EVENT_ID);
        List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
        assertTrue((evntList != null) && (evntList.size() == 1));
        Event evnt = evntList.get(0);
        Long evntGkey = evnt.getEvntGkey();

        assertNull(evnt.getEvntBillingExtractBatchId());
        assertFalse(evnt.getEventTypeIsBillable());

        FieldChanges changes = new FieldChanges();
        // Only the note changes, so the billable flag and the batch id must stay as they were.
        changes.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "Testing-Case2");
        endHibernate();
        BizResponse response = updateUnitEvent(changes, evntGkey);
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey);
        assertNull(evnt.getEvntBillingExtractBatchId());
        assertFalse(evnt.getEventTypeIsBillable());

        endHibernate();
    }

    //------------------------------------------------------------------------
    //  MSR Event - Non billable to Billable Check by Unit - UNIT_DISCH
    //------------------------------------------------------------------------
    public void testNonBillableToBillableCUEUnit() {
        String CTR_ID = ArgoTestUtil.getUniqueId("CUEU", 7);
        String CV_ID = ArgoTestUtil.getUniqueId("CUVV", 4);
        final String EVENT_ID = EventEnum.UNIT_DISCH.getId();

        try {
            // Storage chargeable unit events are switched on inside the try, so the finally block
            // turns them off again even when an assertion fails.
            setStorageCueCpx();

            sessionForYard1111().invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {

                            // Equipment type 2200 is created if absent, and the container gets the
                            // first test line operator as its equipment operator.
                            EquipType.findOrCreateEquipType("2200");
                            Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
                            assertNotNull(ctr);
                            final Serializable gkey = getTestLineOp1().getBzuGkey();
                            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);

                        }
                    });

            startHibernateAtYard1111();
            // An inbound vessel visit lets the container be stowplanned onto it and then
            // discharged.
            CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
            Long cvGkey = cv.getCvGkey();
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            EquipType eqType = EquipType.findEquipType("2200");
            FieldChanges changes = getVesselStowplanFieldChanges(cv, CTR_ID, "POPEYE", eqType);
            endHibernate();

            BizResponse response = stowPlanContainer(changes);
            assertTrueResponseSuccess(response);
            // The stowplan response yields the unit facility visit gkey that the later lookups are
            // keyed on.
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            // Discharging records the UNIT_DISCH event that this case later updates. With the
            // storage setting on, it must also leave a storage chargeable unit event.
            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, CTR_ID));
            assertTrueResponseSuccess(dischResponse);

            // Check for Storage CUE.
            startHibernateAtYard1111();
            // The storage chargeable unit event for this visit and container must exist before the
            // event is changed.
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull(cue);

            endHibernate();

            startHibernateAtYard1111();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertNotNull(ufv);
            // The unit is reached through the facility visit so that its discharge event history
            // can be read.
            Unit unit = Unit.hydrate(ufv.getUfvUnit().getUnitGkey());
            EventType eventType = EventType.findEventType(EVENT_ID);
            List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
            assertTrue((evntList != null) && (evntList.size() == 1));
            Event evnt = evntList.get(0);
            Long evntGkey = evnt.getEvntGkey();
            endHibernate();

            FieldChanges evntchanges = new FieldChanges();
            evntchanges.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "Testing-Case4");
            evntchanges.setFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, Boolean.TRUE);
            endHibernate();

            // This event comes from a real discharge rather than a test event type, yet becoming
            // billable must still give the negative default batch id.
            BizResponse evntresponse = updateUnitEvent(evntchanges, evntGkey);
            assertTrueResponseSuccess(evntresponse);
            startHibernateAtYard1111();
            evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey);
            assertTrue(evnt.getEventTypeIsBillable());
            // For CU event, BatchId is set to the negative default value.
            assertTrue(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE.equals(evnt.getEvntBillingExtractBatchId()));

            endHibernate();
        } finally {
            // Resets the storage setting so that later tests run without it.
            nullifyStorageCueCpx();
        }
    }

    //------------------------------------------------------------------------
    //  MSR Event - Billable to Non-Billable
    //------------------------------------------------------------------------
    public void testBillabletoNonBillable() {
        String UNIT_ID = ArgoTestUtil.getUniqueId("MSRU", 7);
        String EVENT_ID = ArgoTestUtil.getUniqueId("MSR_EVENT", 4);

        // Here the event type is created billable, the starting point for switching back.
        Serializable unitGkey = createTestUnitWithAnEvent(UNIT_ID, EVENT_ID, Boolean.TRUE);

        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        EventType eventType = EventType.findEventType(EVENT_ID);
        List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
        assertTrue((evntList != null) && (evntList.size() == 1));
        Event evnt = evntList.get(0);
        // Marks the loaded event billable in the open session before the change back to false is
        // sent.
        evnt.setEventTypeIsBillable(Boolean.TRUE);
        Long evntGkey = evnt.getEvntGkey();
        endHibernate();

        startHibernateAtYard1111();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, Boolean.FALSE);
        changes.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "Testing-Case6");
        endHibernate();

        BizResponse response = updateUnitEvent(changes, evntGkey);
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey);
        // Switching to non-billable must leave the batch id null and the flag false.
        assertNull(evnt.getEvntBillingExtractBatchId());
        assertFalse(evnt.getEventTypeIsBillable());
        endHibernate();
    }

    /**
     * Creates a yard unit facility visit and records one event of the given type on its unit in a
     * single transaction, then returns the unit gkey. The one-element array carries the gkey out
     * of the anonymous callback, which can only capture final variables. isBillable is unboxed, so
     * it must not be null. A BizViolation is only logged: if it arises before the gkey is stored,
     * the method returns null, and if it arises later, the unit may exist without the event.
     */
    private Serializable createTestUnitWithAnEvent(String inUnitId, final String inEventId, final Boolean isBillable) {
        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        try {
                            UnitFacilityVisit ufv = makeUfv(inUnitId, UfvTransitStateEnum.S40_YARD);
                            Unit unit = ufv.getUfvUnit();
                            unitGkey[0] = unit.getUnitGkey();
                            EventType testEventType;
                            if (isBillable) {
                                testEventType = EventType.findOrCreateBillableEventType(inEventId, inEventId, LogicalEntityEnum.UNIT, null);
                            } else {
                                testEventType = EventType.findOrCreateEventType(inEventId, inEventId, LogicalEntityEnum.UNIT, null);
                            }

                            unit.recordUnitEvent(testEventType, null, null);
                        } catch (BizViolation inBizViolation) {
                            LOGGER.error(inBizViolation);
                        }
                    }
                });
        return unitGkey[0];
    }

    /**
     * Wraps the changes in a CRUD operation on the Event entity for a single gkey and sends it
     * under the yard test user context. The response is returned for the caller to assert on.
     * invUpdateUnitEvent names the business task that carries out the update.
     */
    private BizResponse updateUnitEvent(FieldChanges inChanges, Serializable inEvntGkey) {
        // operation type 2: update
        CrudOperation crud = new CrudOperation(null, 2, "Event", inChanges, new Serializable[]{inEvntGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(request, "invUpdateUnitEvent");
    }

    private static final Logger LOGGER = Logger.getLogger(UpdateUnitEventSaTestSuite.class);
}
