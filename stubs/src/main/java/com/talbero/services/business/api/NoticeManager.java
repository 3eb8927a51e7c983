package com.talbero.services.business.api;

import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;

/** Stand-in for the host framework: makes notice requests (bean "noticeManager"). */
public interface NoticeManager {
  NoticeRequest createContainerNoticeRequest(EventType inEventType, String inUnitId, String inEmailAddress);
}
