package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the bento business values, each id the property path it names. */
public class BiBizMetafield {

    private BiBizMetafield() {
    }

    public static final MetafieldId BENTO_CRITERIA = MetafieldIdFactory.valueOf("bentoCriteria");
}
