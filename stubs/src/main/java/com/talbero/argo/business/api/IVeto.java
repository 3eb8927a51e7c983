package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.util.Date;

/** Stand-in for the host framework: the release of a hold or grant of a permission on an entity. */
public interface IVeto {

  Date getDate();

  String getVetoedBy();

  LogicalEntityEnum getVetoedEntityClass();

  String getVetoedNote();

  String getVetoedReferenceId();
}
