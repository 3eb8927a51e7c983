package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.io.Serializable;

/** Stand-in for the host framework: an entity that service events and flags apply to (unit, equipment, bill of lading...). */
public interface LogicalEntity {

  String getHumanReadableKey();

  LogicalEntityEnum getLogicalEntityType();

  Serializable getPrimaryKey();

  /** The id shown for the entity: its human readable key. */
  default String getLogEntityId() {
    return getHumanReadableKey();
  }
}
