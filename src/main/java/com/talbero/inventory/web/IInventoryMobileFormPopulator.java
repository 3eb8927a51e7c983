package com.talbero.inventory.web;

public interface IInventoryMobileFormPopulator {
}
