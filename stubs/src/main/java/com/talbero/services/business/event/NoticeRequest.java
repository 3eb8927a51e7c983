/*
 * createCntrRequest turns the action string into a NoticeActionEnum, asks ServicesStore for a
 * stored request with the same unit id, event type and action, and only when none is found fills a
 * new object with class UNIT and returns what ServicesStore.save gives back. The message template
 * is never filled by that factory, and getNoticeGKey and getNoticeGkey return the same key.
 */
package com.talbero.services.business.event;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;

/** Stand-in for the host framework: a request to be notified when an event is recorded on a container, kept by the stand-in persistence; nothing is sent. */
public class NoticeRequest extends HibernatingEntity {
  private Long noticeGkey;
  private EventType noticeEventType;
  private LogicalEntityEnum noticeAppliedToClass;
  private String noticeAppliedToNaturalId;
  private String noticeDescription;
  private NoticeActionEnum noticeAction;
  private String noticeEmailAddress;
  private String noticeSmsAddress;
  private String noticeMsgTemplate;

  /** A container notice; a second one for the same container, event type and action is refused with NOTICE_DUPLICATE. */
  public static NoticeRequest createCntrRequest(String inUnitId, EventType inEventType, String inDescription, String inAction, String inEmailAddress,
                                                String inSmsAddress) throws BizViolation {
    NoticeActionEnum action = NoticeActionEnum.getEnum(inAction);
    if (ServicesStore.findFirst("NoticeRequest", "noticeAppliedToNaturalId", inUnitId, "noticeEventType", inEventType, "noticeAction", action) != null) {
      throw BizViolation.create(ServicesPropertyKeys.NOTICE_DUPLICATE, null, inUnitId, inEventType.getEvnttypeId());
    }
    NoticeRequest nr = new NoticeRequest();
    nr.noticeEventType = inEventType;
    nr.noticeAppliedToClass = LogicalEntityEnum.UNIT;
    nr.noticeAppliedToNaturalId = inUnitId;
    nr.noticeDescription = inDescription;
    nr.noticeAction = action;
    nr.noticeEmailAddress = inEmailAddress;
    nr.noticeSmsAddress = inSmsAddress;
    return ServicesStore.save(nr);
  }

  @Override
  public Serializable getPrimaryKey() {
    return noticeGkey;
  }

  public Long getNoticeGKey() { return noticeGkey; }
  public Long getNoticeGkey() { return noticeGkey; }
  public void setNoticeGkey(Long inGkey) { noticeGkey = inGkey; }
  public EventType getNoticeEventType() { return noticeEventType; }
  public void setNoticeEventType(EventType inType) { noticeEventType = inType; }
  public LogicalEntityEnum getNoticeAppliedToClass() { return noticeAppliedToClass; }
  public void setNoticeAppliedToClass(LogicalEntityEnum inClass) { noticeAppliedToClass = inClass; }
  public String getNoticeAppliedToNaturalId() { return noticeAppliedToNaturalId; }
  public void setNoticeAppliedToNaturalId(String inId) { noticeAppliedToNaturalId = inId; }
  public String getNoticeDescription() { return noticeDescription; }
  public void setNoticeDescription(String inDesc) { noticeDescription = inDesc; }
  public NoticeActionEnum getNoticeAction() { return noticeAction; }
  public void setNoticeAction(NoticeActionEnum inAction) { noticeAction = inAction; }
  public String getNoticeEmailAddress() { return noticeEmailAddress; }
  public void setNoticeEmailAddress(String inAddress) { noticeEmailAddress = inAddress; }
  public String getNoticeSmsAddress() { return noticeSmsAddress; }
  public void setNoticeSmsAddress(String inAddress) { noticeSmsAddress = inAddress; }
  public String getNoticeMsgTemplate() { return noticeMsgTemplate; }
  public void setNoticeMsgTemplate(String inTemplate) { noticeMsgTemplate = inTemplate; }
}
