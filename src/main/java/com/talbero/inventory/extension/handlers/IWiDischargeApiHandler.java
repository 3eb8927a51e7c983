/*
 * Handler contract mapping a WiDischargeApiExtensionContext to a WiApiExtensionResponse through
 * invoke.
 */
package com.talbero.inventory.extension.handlers;

public interface IWiDischargeApiHandler {

    WiApiExtensionResponse invoke(WiDischargeApiExtensionContext inContext);
}
