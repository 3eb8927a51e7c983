/*
 * Handler contract: invoke turns a UnitCarriagePositionCalculationExtensionContext into the
 * matching extension response.
 */
package com.talbero.inventory.extension.handlers;

public interface IUnitCarriagePositionCalculationHandler {

    UnitCarriagePositionCalculationExtensionResponse invoke(UnitCarriagePositionCalculationExtensionContext inContext);
}
