/*
 * A serializable bean holding one array of event details, which is stored and returned without
 * copying.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The events of a unit.
 */
public class EventHistoryWsType implements java.io.Serializable {

    private EventDetailsWsType[] eventDetails;

    public EventDetailsWsType[] getEventDetails() {
        return eventDetails;
    }

    public void setEventDetails(EventDetailsWsType[] inEventDetails) {
        eventDetails = inEventDetails;
    }
}
