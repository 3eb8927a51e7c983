package com.talbero.services.business.event;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: the archived copy of a service event, kept by the stand-in persistence. */
public class ArchiveEvent extends HibernatingEntity {
  private Long arEvntGkey;
  private Long arEvntOriginalGkey;
  private String arEvntEventTypeId;
  private LogicalEntityEnum arEvntAppliedToClass;
  private Serializable arEvntAppliedToPrimaryKey;
  private String arEvntAppliedToNaturalKey;
  private Date arEvntAppliedDate;
  private String arEvntAppliedBy;
  private String arEvntNote;
  private String arEventClusterNode;

  /** Copies the event's values onto this archive row. */
  public void copyFrom(Event inEvent) {
    arEvntOriginalGkey = inEvent.getEvntGkey();
    arEvntEventTypeId = inEvent.getEventTypeId();
    arEvntAppliedToClass = inEvent.getEvntAppliedToClass();
    arEvntAppliedToPrimaryKey = inEvent.getEvntAppliedToPrimaryKey();
    arEvntAppliedToNaturalKey = inEvent.getEvntAppliedToNaturalKey();
    arEvntAppliedDate = inEvent.getEvntAppliedDate();
    arEvntAppliedBy = inEvent.getEvntAppliedBy();
    arEvntNote = inEvent.getEvntNote();
    arEventClusterNode = inEvent.getClusterNodeId();
  }

  @Override
  public Serializable getPrimaryKey() {
    return arEvntGkey;
  }

  public Long getArEvntGkey() { return arEvntGkey; }
  public void setArEvntGkey(Long inGkey) { arEvntGkey = inGkey; }
  public Long getArEvntOriginalGkey() { return arEvntOriginalGkey; }
  public String getArEvntEventTypeId() { return arEvntEventTypeId; }
  public LogicalEntityEnum getArEvntAppliedToClass() { return arEvntAppliedToClass; }
  public Serializable getArEvntAppliedToPrimaryKey() { return arEvntAppliedToPrimaryKey; }
  public String getArEvntAppliedToNaturalKey() { return arEvntAppliedToNaturalKey; }
  public Date getArEvntAppliedDate() { return arEvntAppliedDate; }
  public String getArEvntAppliedBy() { return arEvntAppliedBy; }
  public String getArEvntNote() { return arEvntNote; }
  public String getArEventClusterNode() { return arEventClusterNode; }
}
