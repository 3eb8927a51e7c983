/*
 * Handler contract: invoke turns a WiTbdLoadApiExtensionContext into a WiApiExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

public interface IWiTbdLoadApiHandler {

    WiApiExtensionResponse invoke(WiTbdLoadApiExtensionContext inContext);
}
