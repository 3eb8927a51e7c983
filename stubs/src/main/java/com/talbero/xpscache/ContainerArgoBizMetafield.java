package com.talbero.xpscache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the container metafields of the XPS cache. */
public class ContainerArgoBizMetafield {
  public static final MetafieldId EQUIPMENT_ID = MetafieldIdFactory.valueOf("equipmentId");
}
