package com.talbero.services;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: the message keys of the services layer. */
public class ServicesPropertyKeys {
  public static final PropertyKey ADDRESS_IS_NULL = PropertyKeyFactory.valueOf("ADDRESS_IS_NULL");
  public static final PropertyKey ADDRESS_IS_OF_ZERO_LENGTH = PropertyKeyFactory.valueOf("ADDRESS_IS_OF_ZERO_LENGTH");
  public static final PropertyKey CUE_NOT_QUEUED_STATUS_NOT_ALLOWED = PropertyKeyFactory.valueOf("CUE_NOT_QUEUED_STATUS_NOT_ALLOWED");
  public static final PropertyKey CUE_STATUS_NOT_ALLOWED = PropertyKeyFactory.valueOf("CUE_STATUS_NOT_ALLOWED");
  public static final PropertyKey EVENT_EFFECT_REQUIRES_FIELD_VALUE = PropertyKeyFactory.valueOf("EVENT_EFFECT_REQUIRES_FIELD_VALUE");
  public static final PropertyKey HOLD_PREVENTS_EVENT_RECORDING = PropertyKeyFactory.valueOf("HOLD_PREVENTS_EVENT_RECORDING");
  public static final PropertyKey NOTICE_DUPLICATE = PropertyKeyFactory.valueOf("NOTICE_DUPLICATE");
  public static final PropertyKey REFERENCE_ID_REQUIRED_FOR_FLAG = PropertyKeyFactory.valueOf("REFERENCE_ID_REQUIRED_FOR_FLAG");
  public static final PropertyKey WARN_HOLD_ALREADY_EXISTS = PropertyKeyFactory.valueOf("WARN_HOLD_ALREADY_EXISTS");
}
