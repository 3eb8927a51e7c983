/*
 * Unit tests for BasicMonitoringEventCollection that need no database. The first test takes one
 * collection from empty, through one added event, to cleared, and checks each value copied into
 * the stored event. The second test uses an inner subclass whose recordEvent only captures events.
 * This lets recordAllEvents be counted for zero, one and two added events without running each
 * event's persistence-backed record.
 */
package com.talbero.inventory.business.monitor;

import com.talbero.argo.business.atoms.EventEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;

import org.jetbrains.annotations.NotNull;

public class BasicMonitoringCollectionSaTestSuite extends TestCase {

    // ----------------------------------------------------
    public void testAddingEventsAndCollection() throws Exception {
        // These five values go to addEvent and are compared with the stored event's getters below;
        // 1L and 2L differ, so a swapped entity gkey and che gkey would fail.
        final String entityName = "entity name";
        final Long entityGkey = 1L;
        final String reason = "reason";
        final Long cheGkey = 2L;
        final EventEnum eventEnum = EventEnum.UNIT_EVENT_PROPERTY_UPDATE;

        final IMonitoringEventCollection eventCollection = new BasicMonitoringEventCollection();

        // getEvents returns an unmodifiable view over the internal list, so this reference follows
        // later adds and clears rather than keeping the empty state.
        final Collection<IMonitoringEvent> emptyColl = eventCollection.getEvents();
        assertTrue("An empty (not-null) collection should be provided", emptyColl != null && emptyColl.isEmpty());

        eventCollection.addEvent(entityName, entityGkey, reason, cheGkey, eventEnum);

        final Collection<IMonitoringEvent> collWOneEvent = eventCollection.getEvents();
        assertTrue("The event collection should have one event", collWOneEvent != null && collWOneEvent.size() == 1);
        final Iterator<IMonitoringEvent> monitoringEventIterator = collWOneEvent.iterator();
        assertNotNull("The monitoring event iterator should not be null", monitoringEventIterator);

        // With exactly one event stored, a single next() reaches it, and each getter must return
        // the constructor argument unchanged.
        final IMonitoringEvent monitoringEvent = monitoringEventIterator.next();
        assertEquals("The entity name on the monitoring event is not correct", "entity name", monitoringEvent.getEntityName());
        assertEquals("The entity gkey on the monitoring event is not correct", entityGkey, monitoringEvent.getEntityGkey());
        assertEquals("The reason on the monitoring event is not correct", "reason", monitoringEvent.getReason());
        assertEquals("The che gkey on the monitoring event is not correct", cheGkey, monitoringEvent.getCheGkey());
        assertEquals("The event enum on the monitoring event is not correct", eventEnum, monitoringEvent.getEventEnum());

        eventCollection.clearAllEvents();
        // This checks emptyColl again, the view taken before the add, which now reflects the
        // cleared list.
        assertTrue("An empty (not-null) collection should be provided", emptyColl != null && emptyColl.isEmpty());
    }

    // ----------------------------------------------------
    public void testRecordAllEvents() throws Exception {
        final String entityName = "entity name";
        final Long entityGkey = 1L;
        final String reason = "reason";
        final Long cheGkey = 2L;
        final EventEnum eventEnum = EventEnum.UNIT_EVENT_PROPERTY_UPDATE;

        // With no events added, recordAllEvents loops over nothing and the capture list stays at
        // size 0.
        final MockMonitoringEventCollection mockEventColl0 = new MockMonitoringEventCollection();
        mockEventColl0.recordAllEvents();
        assertEquals("Zero monitoring events should have been recorded", 0, mockEventColl0.getRecordedEvents().size());

        final MockMonitoringEventCollection mockEventColl1 = new MockMonitoringEventCollection();
        mockEventColl1.addEvent(entityName, entityGkey, reason, cheGkey, eventEnum);
        mockEventColl1.recordAllEvents();
        assertEquals("One monitoring event should have been recorded", 1, mockEventColl1.getRecordedEvents().size());

        // addEvent appends to a list with no duplicate check, so two identical events give two
        // recordEvent calls.
        final MockMonitoringEventCollection mockEventColl2 = new MockMonitoringEventCollection();
        mockEventColl2.addEvent(entityName, entityGkey, reason, cheGkey, eventEnum);
        mockEventColl2.addEvent(entityName, entityGkey, reason, cheGkey, eventEnum);
        mockEventColl2.recordAllEvents();
        assertEquals("Two monitoring events should have been recorded", 2, mockEventColl2.getRecordedEvents().size());
    }

    // ----------------------------------------------------
    private class MockMonitoringEventCollection extends BasicMonitoringEventCollection {

        /**
         * Overriding recordEvent replaces the call to each event's record, which needs a user
         * context and a transaction, with a plain capture.
         */
        @Override
        protected void recordEvent(@NotNull final IMonitoringEvent inMonitoringEvent) {
            _recordedEvents.add(inMonitoringEvent);
        }

        public Collection<IMonitoringEvent> getRecordedEvents() {
            return _recordedEvents;
        }

        /**
         * Each mock collection gets its own empty capture list, so the three counts above do not
         * add up across instances.
         */
        private Collection<IMonitoringEvent> _recordedEvents = new ArrayList<IMonitoringEvent>();
    }
}
