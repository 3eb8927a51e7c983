package com.talbero.inventory.business.units;

public class UnitUtils {
}
