package com.talbero.inventory.business.units;

import com.talbero.inventory.business.units.attach.AbstractEqNode;

public class UnitNode extends AbstractEqNode<UnitNode, Unit, com.talbero.argo.business.reference.Equipment> {
}
