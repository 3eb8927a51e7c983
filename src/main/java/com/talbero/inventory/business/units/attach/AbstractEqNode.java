package com.talbero.inventory.business.units.attach;

public abstract class AbstractEqNode<Node extends AbstractEqNode<Node, Value, Key>, Value, Key> implements IEqNode {
}
