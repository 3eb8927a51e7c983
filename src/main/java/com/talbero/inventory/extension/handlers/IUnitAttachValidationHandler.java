/*
 * Handler contract: invoke turns a UnitAttachValidationExtensionContext into a
 * UnitAttachValidationExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

public interface IUnitAttachValidationHandler {

    UnitAttachValidationExtensionResponse invoke(UnitAttachValidationExtensionContext inContext);
}
