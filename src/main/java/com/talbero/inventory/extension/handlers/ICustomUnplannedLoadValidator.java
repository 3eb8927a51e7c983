package com.talbero.inventory.extension.handlers;

public interface ICustomUnplannedLoadValidator {

    boolean isHCAllowedToUnplannedLoad();

    boolean isHCAllowedToLoadOnMismatchPlans();

    boolean isHCAllowedToLoadToOccupiedSlots();
}
