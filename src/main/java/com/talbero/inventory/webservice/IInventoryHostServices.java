package com.talbero.inventory.webservice;

public interface IInventoryHostServices {
}
