/*
 * Test helper that only passes its string argument to AbstractInventoryTestCase's constructor.
 */
package com.talbero.inventory.web;

import com.talbero.inventory.business.units.AbstractInventoryTestCase;

@SuppressWarnings("unchecked")
class InventoryTestCaseHelper extends AbstractInventoryTestCase {

	InventoryTestCaseHelper(String inS) {
		super(inS);
	}


}
