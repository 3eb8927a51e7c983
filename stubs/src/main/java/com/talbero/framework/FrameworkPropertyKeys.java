package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class FrameworkPropertyKeys {

  public static final PropertyKey CANNOT_PROCESS_FILTER_PARAMETERS_MORE_THAN_ALLOWED = PropertyKeyFactory.valueOf("CANNOT_PROCESS_FILTER_PARAMETERS_MORE_THAN_ALLOWED");
  public static final PropertyKey FAILURE__FIND_BY_PK = PropertyKeyFactory.valueOf("FAILURE__FIND_BY_PK");
  public static final PropertyKey FAILURE__NAVIS = PropertyKeyFactory.valueOf("FAILURE__NAVIS");
  public static final PropertyKey FRAMEWORK__NON_UNIQUE_RESULT = PropertyKeyFactory.valueOf("FRAMEWORK__NON_UNIQUE_RESULT");
  public static final PropertyKey LABEL_ACTION_APPLY = PropertyKeyFactory.valueOf("LABEL_ACTION_APPLY");
  public static final PropertyKey LABEL_ACTION_CANCEL = PropertyKeyFactory.valueOf("LABEL_ACTION_CANCEL");
  public static final PropertyKey LABEL_ACTION_DELETE = PropertyKeyFactory.valueOf("LABEL_ACTION_DELETE");
  public static final PropertyKey LABEL_ACTION_EDIT = PropertyKeyFactory.valueOf("LABEL_ACTION_EDIT");
  public static final PropertyKey LABEL_ACTION_INFO = PropertyKeyFactory.valueOf("LABEL_ACTION_INFO");
  public static final PropertyKey LABEL_ACTION_OK = PropertyKeyFactory.valueOf("LABEL_ACTION_OK");
  public static final PropertyKey LABEL_FRAME_WARNING = PropertyKeyFactory.valueOf("LABEL_FRAME_WARNING");
  public static final PropertyKey VALIDATION__DUPLICATE = PropertyKeyFactory.valueOf("VALIDATION__DUPLICATE");
  public static final PropertyKey VALIDATION__ERROR = PropertyKeyFactory.valueOf("VALIDATION__ERROR");
  public static final PropertyKey VALIDATION__INVALID_DATE_OBJECT = PropertyKeyFactory.valueOf("VALIDATION__INVALID_DATE_OBJECT");
  public static final PropertyKey VALIDATION__REQUIRED_FIELD = PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD");
  public static final PropertyKey VALIDATION__STRING_TOO_LONG = PropertyKeyFactory.valueOf("VALIDATION__STRING_TOO_LONG");
}
