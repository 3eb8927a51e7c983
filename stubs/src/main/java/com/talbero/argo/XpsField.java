package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the XPS user entity, each id the property path it names. */
public class XpsField {

    private XpsField() {
    }

    public static final MetafieldId USER_NAME = MetafieldIdFactory.valueOf("userName");
    public static final MetafieldId USER_PKEY = MetafieldIdFactory.valueOf("userPkey");
    public static final MetafieldId USER_YARD = MetafieldIdFactory.valueOf("userYard");
}
