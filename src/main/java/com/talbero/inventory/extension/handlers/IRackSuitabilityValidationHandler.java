/*
 * Handler contract: invoke turns a RackValidationExtensionContext into a
 * RackValidationExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

public interface IRackSuitabilityValidationHandler {

    RackValidationExtensionResponse invoke(RackValidationExtensionContext inContext);
}
