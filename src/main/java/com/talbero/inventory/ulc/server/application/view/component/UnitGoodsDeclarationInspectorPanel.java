/*
 * Lists the goods declarations for one goods record in a child table. It declares a VIEW action on
 * "INV107" as the object that secures the panel.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.GoodsDeclarationChildTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * @see GoodsDeclarationChildTableViewController
 */
@SuppressWarnings({"unchecked", "unused"})
public class UnitGoodsDeclarationInspectorPanel extends AbstractChildTableViewInspectorPanel implements ISecurablePanel {

	public UnitGoodsDeclarationInspectorPanel(Serializable inGdsGkey) {
		// The goods key is the primary key; the controller receives "INV107", "INV108" and the
		// declaration's goods field, which connects declarations to the goods record.
		super(inGdsGkey, null, new GoodsDeclarationChildTableViewController(
				"INV107", "INV108", InventoryField.GDSDECL_GOODS));
	}

	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_UNIT_GOODS);
	}

	@NotNull
	@Override
	public ISecurableObject getSecuredObject() {
		// Uses the same "INV107" ID as the controller's first argument, so view permission follows
		// that ID.
		return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INV107");
	}
}
