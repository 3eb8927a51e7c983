package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the calendars and calendar events, each id the property path it names. */
public class ArgoCalendarField {

    private ArgoCalendarField() {
    }

    public static final MetafieldId ARGOCALEVT_EVENT_TYPE = MetafieldIdFactory.valueOf("argocalevtEventType");
    public static final MetafieldId ARGOCALEVT_CALENDAR = MetafieldIdFactory.valueOf("argocalevtCalendar");
    public static final MetafieldId ARGOCALEVT_FACILITY = MetafieldIdFactory.valueOf("argocalevtFacility");
    public static final MetafieldId ARGOCAL_ID = MetafieldIdFactory.valueOf("argocalId");
}
