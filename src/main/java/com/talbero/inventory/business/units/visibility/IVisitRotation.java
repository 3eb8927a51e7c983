package com.talbero.inventory.business.units.visibility;

public interface IVisitRotation<V, I, P, L> {
}
