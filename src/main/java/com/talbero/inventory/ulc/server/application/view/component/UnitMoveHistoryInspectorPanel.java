/*
 * Shows the move history of one unit as a table. An anonymous AbstractUnitTableViewController on
 * table id "INV081" builds a domain query from that table's definition and restricts it to moves
 * whose unit equals the panel's unit key. Viewing is secured by the VIEW action on the same
 * "INV081" id.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class UnitMoveHistoryInspectorPanel extends AbstractTableViewInspectorPanel implements ISecurablePanel {

	/**
	 * Unit key captured by the anonymous controller's query; it filters rows and is never changed
	 * after construction.
	 */
	private Serializable _unitGkey;

	public UnitMoveHistoryInspectorPanel(Serializable inUnitGkey) {
		_unitGkey = inUnitGkey;
	}

	@Override
	protected ITableViewController createTableViewController() {
		ITableViewController controller = new AbstractUnitTableViewController("INV081") {

			protected DataQuery createQuery() {
				TableQueryFactory tableQueryFactory = new TableQueryFactory();
				// The equality predicate on MVE_UNIT is added to the query built from the table
				// definition, so only moves of this unit are loaded.
				return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition()).addDqPredicate(
						PredicateFactory.eq(UnitField.MVE_UNIT, _unitGkey));
			}
		};
		return controller;
	}

	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_MOVE_HISTORY);
	}

	@NotNull
    public ISecurableObject getSecuredObject() {
        // Uses the same "INV081" id as the controller, so the permission check and the displayed
        // table refer to the same table.
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INV081");
    }
}
