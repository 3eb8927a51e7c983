package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of archived move events, as property paths.
 */
public class ServicesMovesArchiveField {

  public static final MetafieldId AR_MVE_UFV = MetafieldIdFactory.valueOf("arMveUfv");
}
