package com.talbero.inventory.extension.handlers;

public interface IGuaranteeExtensionHandler {


}
