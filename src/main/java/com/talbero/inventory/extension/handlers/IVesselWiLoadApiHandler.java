/*
 * Handler contract: invoke turns a WiLoadApiExtensionContext into a WiApiExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

public interface IVesselWiLoadApiHandler {

    WiApiExtensionResponse invoke(WiLoadApiExtensionContext inContext);
}
