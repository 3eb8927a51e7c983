package com.talbero.reference;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the reference-data metafields (countries, states). */
public class ReferenceField {
  public static final MetafieldId CNTRY_CODE = MetafieldIdFactory.valueOf("cntryCode");
  public static final MetafieldId CNTRY_NAME = MetafieldIdFactory.valueOf("cntryName");
  public static final MetafieldId STATE_CODE = MetafieldIdFactory.valueOf("stateCode");
  public static final MetafieldId STATE_NAME = MetafieldIdFactory.valueOf("stateName");
}
