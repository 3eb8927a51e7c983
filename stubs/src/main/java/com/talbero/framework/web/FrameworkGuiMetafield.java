package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the ids of the mobile page buttons. */
public class FrameworkGuiMetafield {
  public static final MetafieldId MOBILE_BUTTON_BACK = MetafieldIdFactory.valueOf("MOBILE_BUTTON_BACK");
  public static final MetafieldId MOBILE_BUTTON_CLEAR = MetafieldIdFactory.valueOf("MOBILE_BUTTON_CLEAR");
  public static final MetafieldId MOBILE_BUTTON_COMMIT = MetafieldIdFactory.valueOf("MOBILE_BUTTON_COMMIT");
  public static final MetafieldId MOBILE_BUTTON_GO = MetafieldIdFactory.valueOf("MOBILE_BUTTON_GO");
  public static final MetafieldId MOBILE_BUTTON_MENU = MetafieldIdFactory.valueOf("MOBILE_BUTTON_MENU");
  public static final MetafieldId MOBILE_BUTTON_SEND = MetafieldIdFactory.valueOf("MOBILE_BUTTON_SEND");
}
