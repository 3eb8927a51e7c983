package com.talbero.inventory.business.units.attach;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

/**
 * A unit as a node of the equipment link: equipment in a role is attached to it.
 */
public interface IEqNode {

  /**
   * Attaches the node in the role, strictly: a role or a node already in use is refused.
   *
   * @return the node linked
   * @throws InvalidateRoleException when the role does not fit the classes of the two equipments
   */
  IEqNode attach(IEqNode inNode, EqUnitRoleEnum inRole) throws BizViolation;
}
