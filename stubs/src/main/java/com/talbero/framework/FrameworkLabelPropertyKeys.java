package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class FrameworkLabelPropertyKeys {

  public static final PropertyKey LABEL_ACTION_CANCEL = PropertyKeyFactory.valueOf("LABEL_ACTION_CANCEL");
  public static final PropertyKey LABEL_ACTION_CLOSE = PropertyKeyFactory.valueOf("LABEL_ACTION_CLOSE");
  public static final PropertyKey LABEL_FRAME_ERROR = PropertyKeyFactory.valueOf("LABEL_FRAME_ERROR");
  public static final PropertyKey LABEL_FRAME_WARNING = PropertyKeyFactory.valueOf("LABEL_FRAME_WARNING");
}
