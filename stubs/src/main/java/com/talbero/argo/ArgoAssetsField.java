package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the digital assets, each id the property path it names. */
public class ArgoAssetsField {

    private ArgoAssetsField() {
    }

    public static final MetafieldId DA_BYTE_ARRAY = MetafieldIdFactory.valueOf("daByteArray");
}
