/*
 * Shows a table of selected unit facility visits built from a query supplied by the shared UI
 * table manager. Refreshing does not use the inherited refresh logic at all; it only rebuilds the
 * query and refreshes the model.
 */
package com.talbero.inventory.zk.controller;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.table.RefreshTableCommand;
import com.talbero.inventory.presentation.table.IMyListTableController;

import java.io.Serializable;

public class ZkShowSelectedUfvsVariformUiCommandTableViewController extends ZkUnitQueryVariformUiCommandTableViewController implements IMyListTableController {

	protected IEntityCommand createRefreshCommand() {
		return new RefreshTableCommand(getTable()) {

			@Override
			public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
				// super.execute is not called, so replaceQuery is the whole refresh.
				replaceQuery();
			}
		};
	}

	@Override
	public void replaceQuery() {
		DomainQuery dq = (DomainQuery) getSharedUiTableManager().createQuery();
		ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) getTable().getModel();
		// The row provider gets the query before it becomes the model's base query, and the model
		// refresh comes last so it sees both.
		ztablemodel.getRowProvider().setQuery(dq);
		ztablemodel.setBaseQuery(dq);
		ztablemodel.refresh();
	}
}
