package com.talbero.inventory.business.units.attach;

public interface IEqNode {
}
