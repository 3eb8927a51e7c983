package com.talbero.inventory.business.units;

public abstract class AbstractUnitUpdate {
}
