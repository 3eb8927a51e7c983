package com.talbero.inventory.extension.handlers;

public interface ICustomInventoryCorrectionValidatorHandler {

    boolean isRailPositionValid();

    boolean isYardPositionValid();
}
