package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

/**
 * Stand-in for the host framework: a child table whose rows are not queried but fetched by the
 * subclass (a business request's query result) for the master primary key; a query result model the
 * subclass gave the table keeps showing them.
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
        QueryResult result = response == null ? null : response.getQueryResult();
        if (inTableView.getTable().getModel() instanceof QueryResultTableModel) {
            ((QueryResultTableModel) inTableView.getTable().getModel()).setQueryResult(result);
        } else {
            inTableView.getTable().setModel(new QueryResultTableModel(result, getTableDefinition().getViewableFields(getRequestContext()), null,
                    getTableDefinition()));
        }
    }
}
