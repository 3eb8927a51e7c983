package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;

/** Stand-in for the host framework: a type of hold or permission flag. */
public interface IFlagType {

  String getId();

  String getDescription();

  FlagPurposeEnum getPurpose();

  LogicalEntityEnum getFlgtypAppliesTo();

  String getHpvId();

  boolean isFlagReferenceIdRequired();

  boolean isFlagReferenceIdUnique();
}
