package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids, each the property path of the field. */
public class FrameworkBizMetafield {

  public static final MetafieldId DATA_SERIES_MAP = MetafieldIdFactory.valueOf("dataSeriesMap");
  public static final MetafieldId SYSTEM_DEBUG_INFO = MetafieldIdFactory.valueOf("systemDebugInfo");
}
