/*
 * Handler contract: invoke turns a WiDischargeApiExtensionContext into a WiApiExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

public interface IVesselWiDischargeApiHandler {

    WiApiExtensionResponse invoke(WiDischargeApiExtensionContext inContext);
}
