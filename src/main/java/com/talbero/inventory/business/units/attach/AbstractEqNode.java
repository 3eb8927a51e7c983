package com.talbero.inventory.business.units.attach;

/**
 * A node of the equipment link: a value (the unit) keyed by its equipment, linked to other nodes in
 * an equipment role.
 */
public abstract class AbstractEqNode<Node extends AbstractEqNode<Node, Value, Key>, Value, Key> implements IEqNode {

  private final Key _key;
  private final Value _value;

  protected AbstractEqNode(Key inKey, Value inValue) {
    _key = inKey;
    _value = inValue;
  }

  public Key getKey() {
    return _key;
  }

  public Value getValue() {
    return _value;
  }
}
