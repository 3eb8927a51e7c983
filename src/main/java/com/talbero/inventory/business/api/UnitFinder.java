package com.talbero.inventory.business.api;

public interface UnitFinder {
}
