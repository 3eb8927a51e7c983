package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.util.Collection;
import java.util.Date;

/** Stand-in for the host framework: a hold or permission flag seen from an entity it affects. */
public interface IImpediment {

  FlagStatusEnum getStatus();

  boolean isImpedimentActive();

  IFlagType getFlagType();

  Long getFlagGkey();

  LogicalEntity getAffectedEntity();

  LogicalEntityEnum getAppliedToClass();

  Long getAppliedToPrimaryKey();

  String getAppliedToNaturalKey();

  String getAppliedBy();

  Date getApplyDate();

  String getReferenceId();

  String getNote();

  Collection getVetoes();

  LogicalEntityEnum getGuardianClass();

  Long getGuardianPrimaryKey();

  String getGuardianNaturalKey();

  String getTableUiValue();

  /** The role of the business unit whose service rule raised the flag; none for a flag applied directly. */
  default BizRoleEnum getRuleTypeRole() {
    return null;
  }
}
