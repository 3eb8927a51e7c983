/*
 * Handler contract mapping a WiLoadApiExtensionContext to a WiApiExtensionResponse through invoke.
 */
package com.talbero.inventory.extension.handlers;

public interface IWiLoadApiHandler {

    WiApiExtensionResponse invoke(WiLoadApiExtensionContext inContext);
}
