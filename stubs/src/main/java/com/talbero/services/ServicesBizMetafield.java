package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the services business (non-persistent) metafields. */
public class ServicesBizMetafield {
  public static final MetafieldId CNTR_NOTICE_ACTION = MetafieldIdFactory.valueOf("cntrNoticeAction");
  public static final MetafieldId CNTR_NOTICE_DESCRIPTION = MetafieldIdFactory.valueOf("cntrNoticeDescription");
  public static final MetafieldId CNTR_NOTICE_EMAIL_ADDRESS = MetafieldIdFactory.valueOf("cntrNoticeEmailAddress");
  public static final MetafieldId CNTR_NOTICE_EVENT_TYPE = MetafieldIdFactory.valueOf("cntrNoticeEventType");
  public static final MetafieldId CNTR_NOTICE_EVENT_TYPE_LABEL = MetafieldIdFactory.valueOf("cntrNoticeEventTypeLabel");
  public static final MetafieldId CNTR_NOTICE_SMS_ADDRESS = MetafieldIdFactory.valueOf("cntrNoticeSmsAddress");
  public static final MetafieldId CNTR_NOTICE_UNIT_ID = MetafieldIdFactory.valueOf("cntrNoticeUnitId");
  public static final MetafieldId EVENT_FLEX_FIELDS = MetafieldIdFactory.valueOf("eventFlexFields");
  public static final MetafieldId EVNT_NOTE = MetafieldIdFactory.valueOf("evntNote");
}
