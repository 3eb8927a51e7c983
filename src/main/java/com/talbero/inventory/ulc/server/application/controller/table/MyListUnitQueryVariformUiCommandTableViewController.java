/*
 * My-list version of the unit query table. Refresh and replaceQuery both rebuild the table's base
 * query and run it with the unit visit keys held by the shared table manager. Both cast that
 * manager to MyListQuerySharedUiTableManager, so it must be of that type. Table finalization adds
 * the variform actions, a column resizer when auto-resize is off, and a keystroke action.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.ulc.server.application.controller.search.ExecuteFilterSearchEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableColumnResizerManager;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.table.IMyListTableController;
import com.talbero.inventory.presentation.table.MyListQuerySharedUiTableManager;

import java.io.Serializable;

public class MyListUnitQueryVariformUiCommandTableViewController extends UnitQueryVariformUiCommandTableViewController implements IMyListTableController {
	@Override
	protected IEntityCommand createRefreshCommand() {
		final ULCMetafieldTable table = getTableView().getTable();
		// The keys passed to execute are ignored: the query is replaced first, then the base
		// refresh runs with the persisted unit visit keys.
		return new RefreshTableEntityCommand(table, true) {
			@Override
			public void execute(String inEntityId, Serializable[] inKeys) {
				replaceQuery();
				super.execute(inEntityId, ((MyListQuerySharedUiTableManager)getSharedUiTableManager()).getPersistedUfvGkeys());
			}
		};
	}

	@Override
	protected void finalizeTableView(IMetafieldTableView inTableView) {
		addVariformActions();

		// 0 means auto resize is off
		if (inTableView.getTable().getAutoResizeMode() == 0) {
			TableColumnResizerManager resizerManager = TableColumnResizerManager.getInstance();
			resizerManager.handleTable(inTableView.getTable());
		}

		addCustomAction(ArgoUserActions.INV_ACTION_KEYSTROKE, InventoryPropertyKeys.INV_ACTION_KEYSTROKE);
	}

	/**
	 * Replace the current query with a new one.
	 */
	@Override
	public void replaceQuery() {
		// Replace the base query of the model.
		IQueryTableModel model = (IQueryTableModel) getTableView().getTable().getModel();
		// createQuery may give null, and then the sort copy below is skipped.
		DataQuery dataQuery = createQuery();
		// Carries the current sort over: when the model is a PrimaryKeyQueryTableModel with a
		// non-empty ordering list, the new query takes those orderings, so a user's column sort
		// survives the replacement. Null or empty orderings leave the new query's own order.
		if(dataQuery != null && model instanceof PrimaryKeyQueryTableModel) {
			SortSequence sort = ((PrimaryKeyQueryTableModel)model).getOrderings();
			if(sort != null && sort.getOrderings() != null && !sort.getOrderings().isEmpty()) {
				dataQuery.setOrderings(sort.getOrderings());
			}
		}
		model.replaceBaseQuery(dataQuery);

		// Execute the Filter command
		IEntityCommand command = getCommand(FrameworkUserActions.FILTER_SEARCH);
		// The filter runs only when the command registered for FILTER_SEARCH is an
		// ExecuteFilterSearchEntityCommand. It is called with the table's entity name and the
		// persisted unit visit keys.
		if (command instanceof ExecuteFilterSearchEntityCommand) {
			String entityId = getTableDefinition().getEntityId().getEntityName();
		  	Serializable[] primaryKeys = ((MyListQuerySharedUiTableManager)getSharedUiTableManager()).getPersistedUfvGkeys();
			command.execute(entityId, primaryKeys);
		}
	}
}
