package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/** Stand-in for the host framework: a flag seen from the entity it affects (hold active or released, permission required or granted). */
public class ServiceImpediment implements IImpediment {
  private final Flag _flag;
  private final LogicalEntity _entity;

  public ServiceImpediment(Flag inFlag, LogicalEntity inEntity) {
    _flag = inFlag;
    _entity = inEntity;
  }

  public FlagStatusEnum getStatus() {
    if (_flag.getFlagFlagType().isHold()) {
      return _flag.isActive() ? FlagStatusEnum.ACTIVE : FlagStatusEnum.RELEASED;
    }
    return _flag.isActive() ? FlagStatusEnum.REQUIRED : FlagStatusEnum.GRANTED;
  }

  public boolean isImpedimentActive() {
    return _flag.isActive();
  }

  public IFlagType getFlagType() { return _flag.getFlagFlagType(); }
  public Long getFlagGkey() { return _flag.getFlagGkey(); }
  public LogicalEntity getAffectedEntity() { return _entity; }
  public LogicalEntityEnum getAppliedToClass() { return _flag.getFlagAppliedToClass(); }
  public Long getAppliedToPrimaryKey() { return (Long) _flag.getFlagAppliedToPrimaryKey(); }
  public String getAppliedToNaturalKey() { return _flag.getFlagAppliedToNaturalKey(); }
  public String getAppliedBy() { return _flag.getFlagAppliedBy(); }
  public Date getApplyDate() { return _flag.getFlagAppliedDate(); }
  public String getReferenceId() { return _flag.getFlagReferenceId(); }
  public String getNote() { return _flag.getFlagNote(); }
  public Collection getVetoes() { return _flag.getFlagVetoes(); }
  public LogicalEntityEnum getGuardianClass() { return null; }
  public Long getGuardianPrimaryKey() { return null; }
  public String getGuardianNaturalKey() { return null; }

  public String getTableUiValue() {
    return _flag.getFlagFlagType().getFlgtypId() + " " + getStatus().getName();
  }
}
