package com.talbero.inventory.business.units.visibility;

public interface ITestVisitorItem<V, I, P, L> {
}
