package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the user entity, each id the property path it names. */
public class UserArgoField {

    private UserArgoField() {
    }

    public static final MetafieldId ARGOUSER_COMPANY_BIZ_UNIT = MetafieldIdFactory.valueOf("argouserCompanyBizUnit");
}
