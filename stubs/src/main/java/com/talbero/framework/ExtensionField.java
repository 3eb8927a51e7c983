package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids, each the property path of the field. */
public class ExtensionField {

  public static final MetafieldId EXT_NAME = MetafieldIdFactory.valueOf("extName");
  public static final MetafieldId EXT_SCOPE_GKEY = MetafieldIdFactory.valueOf("extScopeGkey");
  public static final MetafieldId EXT_SCOPE_LEVEL = MetafieldIdFactory.valueOf("extScopeLevel");
  public static final MetafieldId EXT_TYPE = MetafieldIdFactory.valueOf("extType");
  public static final MetafieldId IS_EXTENSION_DEPRECATED = MetafieldIdFactory.valueOf("isExtensionDeprecated");
}
