package com.talbero.inventory.business.units.visibility;

public interface IVisitorItem<V, I, P, L> {
}
