package com.talbero.inventory.business.units.attach;

public interface IEqLinkContext<Node, Value, Key> {
}
