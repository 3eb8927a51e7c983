/*
 * Drives a "my list" unit table whose data comes from a query rebuilt on demand by the shared UI
 * table manager. replaceQuery installs the new query on both the table model and its row provider,
 * then reapplies filters and refreshes. The refresh command runs replaceQuery before the normal
 * refresh.
 */
package com.talbero.inventory.zk.controller;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.IQueryRowProvider;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.table.RefreshTableCommand;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.presentation.table.IMyListTableController;

import java.io.Serializable;
import java.util.Objects;

public class ZkMyListUnitQueryVariformUiCommandTableViewController extends ZkUnitQueryVariformUiCommandTableViewController implements IMyListTableController {

    @Override
    public void replaceQuery() {
        // Fails fast with a NullPointerException if the table has not been created yet.
        ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) ((ZTable) Objects.requireNonNull(getTable())).getModel();
        IQueryRowProvider rowProvider = ztablemodel.getRowProvider();
        DomainQuery dataQuery = (DomainQuery) getSharedUiTableManager().createQuery();
        // The same DomainQuery goes to both the model's base query and the row provider, keeping
        // the two in step; the row provider is initialized only after it has its query.
        ztablemodel.setBaseQuery(dataQuery);
        rowProvider.setQuery(dataQuery);
        rowProvider.initializeIfNeeded();
        // The quick filter is applied before the refresh and the saved filter is loaded after it.
        getTable().applyQuickFilter();
        getTable().refresh();
        getTable().onLoadSavedFilter();
    }

    protected IEntityCommand createRefreshCommand() {
        return new RefreshTableCommand(getTable()) {
            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Rebuilding the query first means the inherited refresh works on freshly created
                // query data rather than the previous query.
                replaceQuery();
                super.execute(inEntityName, inPrimaryKeys);
            }
        };
    }

}
