/*
 * Adds a refresh handler to the container "my list" table that rebuilds the base query of a table
 * stored on this component, clears the selection and redraws it.
 */
package com.talbero.inventory.zk.server.application.controller.table;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.presentation.MyContainerListSharedUiTableManager;
import com.talbero.inventory.zk.controller.ZkMyListUnitQueryVariformUiCommandTableViewController;

public class MyContainerListTableController extends ZkMyListUnitQueryVariformUiCommandTableViewController {

	public void onRefreshClick() {
		clearMessages();
		// The table to refresh is read from the "zTableToRefresh" attribute of self, which may
		// differ from getTable(); a missing attribute leads to a NullPointerException on the next
		// line.
		ZTable zTable = (ZTable) self.getAttribute("zTableToRefresh");
		ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) zTable.getModel();
		// The cast requires the table's shared UI manager to be a
		// MyContainerListSharedUiTableManager; any other manager throws ClassCastException.
		MyContainerListSharedUiTableManager tmgr = (MyContainerListSharedUiTableManager) zTable.getSharedUiManager();
		ztablemodel.setBaseQuery((DomainQuery) tmgr.createQuery());
		// Rows are unselected before the refresh so that no selection from the old query is kept.
		zTable.notifyTableRowUnSelect();
		zTable.refresh();
	}
}
