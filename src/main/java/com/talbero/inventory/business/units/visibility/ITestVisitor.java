package com.talbero.inventory.business.units.visibility;

public interface ITestVisitor<V, I, P, L> {
}
