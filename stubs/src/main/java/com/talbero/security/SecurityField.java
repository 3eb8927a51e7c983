package com.talbero.security;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the security metafields (users). */
public class SecurityField {
  public static final MetafieldId BUSER_E_MAIL = MetafieldIdFactory.valueOf("buserEMail");
  public static final MetafieldId BUSER_UID = MetafieldIdFactory.valueOf("buserUid");
}
