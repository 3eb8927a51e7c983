package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the archived carrier visit details and property sources, each id the property path it names. */
public class ArgoArchiveField {

    private ArgoArchiveField() {
    }

    public static final MetafieldId AR_CVD_CV_GKEY = MetafieldIdFactory.valueOf("arCvdCvGkey");
    public static final MetafieldId AR_CVD_GKEY = MetafieldIdFactory.valueOf("arCvdGkey");
    public static final MetafieldId AR_PRPSRC_APPLIED_TO_ENTITY = MetafieldIdFactory.valueOf("arPrpsrcAppliedToEntity");
    public static final MetafieldId AR_PRPSRC_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("arPrpsrcAppliedToPrimaryKey");
}
