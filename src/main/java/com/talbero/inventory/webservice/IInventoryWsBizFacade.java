package com.talbero.inventory.webservice;

public interface IInventoryWsBizFacade {
}
