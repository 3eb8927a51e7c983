package com.talbero.inventory.business.units.visibility;

public interface IVisitor<V, I, P, L> {
}
