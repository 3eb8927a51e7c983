package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IVeto;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: the release of a hold or the grant of a permission on an entity, kept by the stand-in persistence. */
public class Veto extends HibernatingEntity implements IVeto {
  private Long vetoGkey;
  private Flag vetoBlockedFlag;
  private LogicalEntityEnum vetoAppliedToClass;
  private Serializable vetoAppliedToPrimaryKey;
  private String vetoReferenceId;
  private String vetoNote;
  private String vetoAppliedBy;
  private Date vetoAppliedDate;

  @Override
  public Serializable getPrimaryKey() {
    return vetoGkey;
  }

  public Long getVetoGkey() { return vetoGkey; }
  public void setVetoGkey(Long inGkey) { vetoGkey = inGkey; }
  public Flag getVetoBlockedFlag() { return vetoBlockedFlag; }
  public void setVetoBlockedFlag(Flag inFlag) { vetoBlockedFlag = inFlag; }
  public LogicalEntityEnum getVetoAppliedToClass() { return vetoAppliedToClass; }
  public void setVetoAppliedToClass(LogicalEntityEnum inClass) { vetoAppliedToClass = inClass; }
  public Serializable getVetoAppliedToPrimaryKey() { return vetoAppliedToPrimaryKey; }
  public void setVetoAppliedToPrimaryKey(Serializable inKey) { vetoAppliedToPrimaryKey = inKey; }
  public String getVetoReferenceId() { return vetoReferenceId; }
  public void setVetoReferenceId(String inId) { vetoReferenceId = inId; }
  public String getVetoNote() { return vetoNote; }
  public void setVetoNote(String inNote) { vetoNote = inNote; }
  public String getVetoAppliedBy() { return vetoAppliedBy; }
  public void setVetoAppliedBy(String inBy) { vetoAppliedBy = inBy; }
  public Date getVetoAppliedDate() { return vetoAppliedDate; }
  public void setVetoAppliedDate(Date inDate) { vetoAppliedDate = inDate; }

  public Date getDate() { return vetoAppliedDate; }
  public String getVetoedBy() { return vetoAppliedBy; }
  public LogicalEntityEnum getVetoedEntityClass() { return vetoAppliedToClass; }
  public String getVetoedNote() { return vetoNote; }
  public String getVetoedReferenceId() { return vetoReferenceId; }
}
