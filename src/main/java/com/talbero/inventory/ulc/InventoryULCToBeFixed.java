/*
 * Declares a class that holds only a static log4j logger.
 */
package com.talbero.inventory.ulc;

import org.apache.log4j.Logger;

public class InventoryULCToBeFixed {
	private static final Logger LOGGER = Logger.getLogger(InventoryULCToBeFixed.class);
}
