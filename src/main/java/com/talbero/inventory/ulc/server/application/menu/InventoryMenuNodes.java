/*
 * Namespace for a single menu id constant; the class is abstract with a private constructor, so it
 * can never be instantiated.
 */
package com.talbero.inventory.ulc.server.application.menu;

import com.talbero.framework.ulc.server.application.menu.MenuId;

@SuppressWarnings("unused")
public abstract class InventoryMenuNodes {

	private InventoryMenuNodes() {
	}

	public static final MenuId MENU_NODE_SHOW_INSPECTOR = MenuId.getInstance("MENU_NODE_SHOW_INSPECTOR");
}
