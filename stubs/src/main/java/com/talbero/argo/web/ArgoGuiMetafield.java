package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the GUI-only values, each id the property path it names. */
public class ArgoGuiMetafield {

    private ArgoGuiMetafield() {
    }

    public static final MetafieldId CHARGEABLE_EVENT_STATUS = MetafieldIdFactory.valueOf("chargeableEventStatus");
    public static final MetafieldId EQ_ID_FULL = MetafieldIdFactory.valueOf("eqIdFull");
    public static final MetafieldId EVENT_TYPE_IS_BILLABLE = MetafieldIdFactory.valueOf("eventTypeIsBillable");
    public static final MetafieldId LINEOP_BKG_ADHOC = MetafieldIdFactory.valueOf("lineopBkgAdhoc");
    public static final MetafieldId MESSAGE_FIELD = MetafieldIdFactory.valueOf("messageField");
}
