package com.talbero.services.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the services metafields used by screens. */
public class ServicesGuiMetafield {
  public static final MetafieldId EVNT_APPLIED_DATE = MetafieldIdFactory.valueOf("evntAppliedDate");
  public static final MetafieldId EVNT_NOTE = MetafieldIdFactory.valueOf("evntNote");
}
