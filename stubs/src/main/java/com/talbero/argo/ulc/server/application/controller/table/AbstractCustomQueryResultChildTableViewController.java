package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

/**
 * Stand-in for the host framework: a child table whose rows are not queried but fetched by the
 * subclass (a business request's query result) for the master primary key.
 */
public abstract class AbstractCustomQueryResultChildTableViewController extends ArgoDefaultVariformChildTableViewController {

    protected AbstractCustomQueryResultChildTableViewController(String inTableVariformId, MetafieldId inMasterRefField,
                                                                String inMasterEntityName) {
        super(inTableVariformId, null, inMasterRefField);
    }

    /** The rows, fetched for the master primary key. */
    protected abstract BizResponse fetchTableData();

    protected void finalizeTableView(IMetafieldTableView inTableView) {
        showFetchedRows(inTableView);
    }

    public void replaceQuery() {
        showFetchedRows(getTableView());
    }

    private void showFetchedRows(IMetafieldTableView inTableView) {
        BizResponse response = _masterPrimaryKey == null ? null : fetchTableData();
        inTableView.getTable().setModel(new QueryResultTableModel(response == null ? null : response.getQueryResult(),
                getTableDefinition().getViewableFields(getRequestContext()), null, getTableDefinition()));
    }
}
