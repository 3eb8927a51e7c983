package com.talbero.inventory.extension.handlers;

public interface ITbdUnitValidationMergeHandler {

    boolean isCarryUnderwayStageAllowedToLoad();
}
