/*
 * Unit tests for BasicMonitoringEvent, run as a PowerMock suite. testIsValid builds one event per
 * required field with only that field null and expects each to be rejected, then expects a fully
 * populated event to be accepted. testRecord mocks every collaborator of the injected record
 * overload and expects each lookup exactly once, in the order the transaction body performs them.
 * The test ends with the duplicate-checking service-event call.
 */
package com.talbero.inventory.business.monitor;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.util.mock.ArgoMockTestUtils;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MockTestUtils;
import com.talbero.inventory.business.api.InventoryServiceEventRecorder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.EventTypeResolver;

import java.io.Serializable;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.easymock.EasyMock;
import org.powermock.api.easymock.PowerMock;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit3.PowerMockSuite;

/**
 * PowerMock prepares these classes so that their static members can be mocked; record reaches the
 * thread user context through a static ContextHelper call.
 */
@PrepareForTest({HibernateApi.class, BasicMonitoringEvent.class, ContextHelper.class})
public class BasicMonitoringEventSaTestSuite extends TestCase {
    // JUnit 3 picks up this static suite() method, so the tests run inside a PowerMockSuite, which
    // applies the class preparation above.
    public static TestSuite suite() throws Exception {
        return new PowerMockSuite(BasicMonitoringEventSaTestSuite.class.getSimpleName(), new Class[]{BasicMonitoringEventSaTestSuite.class});
    }

    public void testIsValid() throws Exception {
        final String entityName = "entity name";
        final Long entityGkey = 1L;
        final String reason = "reason";
        final Long cheGkey = 2L;
        final EventEnum eventEnum = EventEnum.UNIT_EVENT_PROPERTY_UPDATE;

        // Each case leaves exactly one argument null; isValid checks all five fields, so any
        // single null must make it return false.
        final IMonitoringEvent nullEntityNameEvent = new BasicMonitoringEvent(null, entityGkey, "reason", cheGkey, eventEnum);
        assertFalse("The event should not be valid with a null entity name", nullEntityNameEvent.isValid());

        final IMonitoringEvent nullEntityGkeyEvent = new BasicMonitoringEvent("entity name", null, "reason", cheGkey, eventEnum);
        assertFalse("The event should not be valid with a null entity gkey", nullEntityGkeyEvent.isValid());

        final IMonitoringEvent nullReasonEvent = new BasicMonitoringEvent("entity name", entityGkey, null, cheGkey, eventEnum);
        assertFalse("The event should not be valid with a null reason", nullReasonEvent.isValid());

        final IMonitoringEvent nullCheGkeyEvent = new BasicMonitoringEvent("entity name", entityGkey, "reason", null, eventEnum);
        assertFalse("The event should not be valid with a null che gkey", nullCheGkeyEvent.isValid());

        final IMonitoringEvent nullEventEnumEvent = new BasicMonitoringEvent("entity name", entityGkey, "reason", cheGkey, null);
        assertFalse("The event should not be valid with a null event enum", nullEventEnumEvent.isValid());

        final IMonitoringEvent validEvent = new BasicMonitoringEvent("entity name", entityGkey, "reason", cheGkey, eventEnum);
        assertTrue("The event should be valid ", validEvent.isValid());
    }

    public void testRecord() throws Exception {
        final String entityName = "entity name";
        final Long entityGkey = 1L;
        final String reason = "reason";
        final Long cheGkey = 2L;
        final EventEnum eventEnum = EventEnum.UNIT_EVENT_PROPERTY_UPDATE;

        final Che mockChe = EasyMock.createMock(Che.class);
        // The supplier returns Class.class, and the second HibernateApi.get is expected with that
        // same class, which ties the entity lookup to the supplier's answer.
        final Class mockEntityClass = Class.class;
        final HiberCacheName2EntityClassSupplier entityClassSupplier = EasyMock.createMock(HiberCacheName2EntityClassSupplier.class);
        final Entity mockEntity = EasyMock.createMock(Entity.class);
        final EventTypeResolver eventTypeResolver = EasyMock.createMock(EventTypeResolver.class);
        final EventType mockEventType = EasyMock.createMock(EventType.class);
        final InventoryServiceEventRecorder mockServiceEventRecorder = EasyMock.createMock(InventoryServiceEventRecorder.class);
        final Event mockEvent = EasyMock.createMock(Event.class);

        // record calls ContextHelper.getThreadUserContext before it builds its
        // PersistenceTemplate, so the context helper must be mocked first.
        ArgoMockTestUtils.mockContextHelper();

        // Expectations are set on the HibernateApi passed to this callback and follow the order of
        // record's transaction body: che, entity class, entity, event type, then the recorder. A
        // null from any earlier step would end record early and leave the later once()
        // expectations unmet.
        MockTestUtils.useLightWeightPersistenceTemplate(inHibernateApi -> {
            try {
                EasyMock.expect(inHibernateApi.get(EasyMock.eq(Che.class), (Serializable) EasyMock.eq(cheGkey))).andReturn(mockChe).once();
                EasyMock.expect(entityClassSupplier.get()).andReturn(mockEntityClass).once();
                EasyMock.expect(inHibernateApi.get(mockEntityClass, entityGkey)).andReturn(mockEntity).once();
                EasyMock.expect(eventTypeResolver.get()).andReturn(mockEventType).once();
                EasyMock.expect(mockServiceEventRecorder.recordServiceEventAfterCheckingForDuplicates(mockChe, mockEntity, mockEventType, "reason")).andReturn(mockEvent).once();
            } catch (final BizViolation inBizViolation) {
                fail("The mock persistence template threw an exception - " + inBizViolation.getMessage());
            }
        });
        // Replay switches these mocks from recording expectations to answering them, so it must
        // come before record is called.
        EasyMock.replay(mockChe, mockEntity, mockEventType, eventTypeResolver, mockEvent, mockServiceEventRecorder, entityClassSupplier);

        final IMonitoringEvent monitoringEvent = new BasicMonitoringEvent(entityName, entityGkey, reason, cheGkey, eventEnum);
        // Calling the three-argument overload directly injects the mocks instead of the real
        // recorder, supplier and resolver that the no-argument record builds.
        monitoringEvent.record(mockServiceEventRecorder, entityClassSupplier, eventTypeResolver);

        // verify fails if any once() expectation went unmet, which shows that record reached the
        // recorder.
        EasyMock.verify(mockChe, mockEntity, mockEventType, eventTypeResolver, mockEvent, mockServiceEventRecorder, entityClassSupplier);
        // PowerMock.verifyAll checks the mocks registered through PowerMock, which the
        // EasyMock.verify call above does not list.
        PowerMock.verifyAll();
    }
}
