package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids, each the property path of the field. */
public class SecurityBizMetafield {

  public static final MetafieldId ROLE_PRIVILEGES = MetafieldIdFactory.valueOf("rolePrivileges");
}
