package com.talbero.inventory.extension.handlers;

public interface IDisplayConfigFieldInMobileYardInvHandler {

    String getConfigValue();
}
