package com.talbero.extension.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the field that carries an entity's dynamic (custom) fields. */
public class DynamicExtensionConsts {
  public static final MetafieldId CUSTOM_FLEX_FIELDS = MetafieldIdFactory.valueOf("customFlexFields");
}
