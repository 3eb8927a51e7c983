package com.talbero.inventory.business.units.attach;

import com.talbero.argo.business.util.ILinkContext;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

/**
 * The context of linking two equipment nodes in a role.
 */
public interface IEqLinkContext<Node, Value, Key> extends ILinkContext<Node, Value, Key> {

  EqUnitRoleEnum getRole();

  /**
   * The node the link ends at (the carriage for a carriage, else node1).
   */
  Node getReturnNode();
}
