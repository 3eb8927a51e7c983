package com.talbero.inventory.business.monitor;

import com.talbero.argo.business.atoms.EventEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps events in insertion order and allows duplicates.
 */
public class BasicMonitoringEventCollection implements IMonitoringEventCollection, Serializable {
    // ----------------------------------------------------
    public BasicMonitoringEventCollection() {
        super();
    }

    // ----------------------------------------------------
    @Override
    public void addEvent(@NotNull final String inEntityName,
                         @NotNull final Long inEntityGkey,
                         @NotNull final String inReason,
                         @NotNull final Long inCheGkey,
                         @NotNull final EventEnum inEventEnum) {
        // The che gkey arrives as a Long and is stored as a Serializable.
        _events.add(new BasicMonitoringEvent(inEntityName, inEntityGkey, inReason, inCheGkey, inEventEnum));
    }

    // ----------------------------------------------------
    @Override
    @NotNull
    public Iterator<IMonitoringEvent> iterator() {
        return getEvents().iterator();
    }

    @Override
    @NotNull
    public Collection<IMonitoringEvent> getEvents() {
        // A live read-only view: callers see later adds and clears but cannot modify the list.
        return Collections.unmodifiableCollection(_events);
    }

    // ----------------------------------------------------
    @Override
    public void recordAllEvents() {
        // recordEvent must not add or clear events during this loop. The view is live, and the
        // list's iterator fails on concurrent modification.
        final Collection<IMonitoringEvent> events = getEvents();
        for (final IMonitoringEvent event : events) {
            recordEvent(event);
        }
    }

    // ----------------------------------------------------
    /**
     * Will remove all events contained in this collection
     */
    @Override
    public void clearAllEvents() {
        // Dropped events are never recorded. Call recordAllEvents first if they are needed.
        _events.clear();
    }

    // ----------------------------------------------------
    /**
     * Will record the given monitoring event. By default this will call the event's record method, however this method
     * is provided so that subclasses can override and possibly handle recording in a completely different manner (ie.
     * a 3rd party event system) NOTE: It is recommended that the recordAllEvents method is called INSTEAD of accessing
     * and iterating through the events themselves and calling this method.
     *
     * @param inEvent the monitoring event which should be recorded
     */
    protected void recordEvent(@NotNull final IMonitoringEvent inEvent) {
        // Subclasses may override this to route recording elsewhere, as the test mock does.
        inEvent.record();
    }

    private static final long serialVersionUID = 4111290773635847388L;

    private final Collection<BasicMonitoringEvent> _events = new ArrayList<BasicMonitoringEvent>();
}
