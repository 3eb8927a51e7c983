package com.talbero.services.business.event;

import com.talbero.argo.business.atoms.EcAlarmStatusEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: an equipment-control alarm raised by an acknowledgeable event, kept by the stand-in persistence. */
public class EventEcAlarm extends HibernatingEntity {
  private Long ecalarmGkey;
  private Event ecalarmEvent;
  private EcAlarmStatusEnum ecalarmStatus;
  private String ecalarmResolvedBy;
  private Date ecalarmResolutionTime;
  private Long ecalarmUfvGkey;
  private Long ecalarmWorkInstructionGkey;
  private Long ecalarmWorkAssignmentGkey;
  private Che ecalarmChe;
  private PointOfWork ecalarmPointOfWork;

  /** An active alarm for the event; the work instruction and work assignment come from the event's field changes of the same name. */
  public static EventEcAlarm createEventEcAlarm(Event inEvent) {
    EventEcAlarm alarm = new EventEcAlarm();
    alarm.ecalarmEvent = inEvent;
    alarm.ecalarmStatus = EcAlarmStatusEnum.ACTIVE;
    for (EventFieldChange fc : inEvent.getEvntFieldChanges()) {
      if (fc.getNewVal() == null) {
        continue;
      }
      if ("ecalarmUfvGkey".equals(fc.getMetafieldId())) {
        alarm.ecalarmUfvGkey = Long.valueOf(fc.getNewVal());
      } else if ("ecalarmWorkInstructionGkey".equals(fc.getMetafieldId())) {
        alarm.ecalarmWorkInstructionGkey = Long.valueOf(fc.getNewVal());
      } else if ("ecalarmWorkAssignmentGkey".equals(fc.getMetafieldId())) {
        alarm.ecalarmWorkAssignmentGkey = Long.valueOf(fc.getNewVal());
      }
    }
    inEvent.getEvntEventEcAlarmSet().add(alarm);
    return ServicesStore.save(alarm);
  }

  public static EventEcAlarm createEventEcAlarm(Event inEvent, Long inUfvGkey) {
    EventEcAlarm alarm = createEventEcAlarm(inEvent);
    alarm.ecalarmUfvGkey = inUfvGkey;
    return alarm;
  }

  @Override
  public Serializable getPrimaryKey() {
    return ecalarmGkey;
  }

  public Long getEcalarmGkey() { return ecalarmGkey; }
  public void setEcalarmGkey(Long inGkey) { ecalarmGkey = inGkey; }
  public Event getEcalarmEvent() { return ecalarmEvent; }
  public EcAlarmStatusEnum getEcalarmStatus() { return ecalarmStatus; }
  public void setEcalarmStatus(EcAlarmStatusEnum inStatus) { ecalarmStatus = inStatus; }
  public String getEcalarmResolvedBy() { return ecalarmResolvedBy; }
  public void setEcalarmResolvedBy(String inBy) { ecalarmResolvedBy = inBy; }
  public Date getEcalarmResolutionTime() { return ecalarmResolutionTime; }
  public void setEcalarmResolutionTime(Date inTime) { ecalarmResolutionTime = inTime; }
  public Long getEcalarmUfvGkey() { return ecalarmUfvGkey; }
  public Long getEcalarmWorkInstructionGkey() { return ecalarmWorkInstructionGkey; }
  public Long getEcalarmWorkAssignmentGkey() { return ecalarmWorkAssignmentGkey; }
  public Che getEcalarmChe() { return ecalarmChe; }
  public PointOfWork getEcalarmPointOfWork() { return ecalarmPointOfWork; }

  public Long getEcalarmCheId() {
    return ecalarmChe == null ? null : ecalarmChe.getCheId();
  }
}
