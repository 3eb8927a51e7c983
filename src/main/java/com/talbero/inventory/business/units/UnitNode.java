package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.attach.AbstractEqNode;

/**
 * A unit as a node of the equipment link, keyed by its equipment.
 */
public class UnitNode extends AbstractEqNode<UnitNode, Unit, Equipment> {

  public UnitNode(Unit inUnit) {
    super(inUnit.getUnitEquipment(), inUnit);
  }

  public UnitNode(Equipment inEq) {
    super(inEq, null);
  }

  public Unit getUnit() {
    return getValue();
  }

  /** Detaches the unit from the units it is linked to. */
  public void detach() throws BizViolation {
    if (getUnit() != null) {
      getUnit().detach();
    }
  }

  public void detach(UnlinkContext inContext) throws BizViolation {
    detach();
  }

  public void unlink() throws BizViolation {
    detach();
  }
}
