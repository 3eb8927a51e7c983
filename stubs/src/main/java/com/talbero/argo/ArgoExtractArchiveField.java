package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the archived billing extracts, each id the property path it names. */
public class ArgoExtractArchiveField {

    private ArgoExtractArchiveField() {
    }

    public static final MetafieldId AR_BEXU_ARCHIVE_DATE = MetafieldIdFactory.valueOf("arBexuArchiveDate");
    public static final MetafieldId AR_BEXU_CREATED = MetafieldIdFactory.valueOf("arBexuCreated");
}
