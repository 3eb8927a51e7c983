package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.presentation.table.IValueConverter;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a table model showing the rows of a query result. */
public class QueryResultTableModel extends AbstractMetafieldTableModel {
    private final List<ValueHolder> _rows = new ArrayList<ValueHolder>();

    public QueryResultTableModel(QueryResult inResult, MetafieldIdList inColumns, IValueConverter inValueConverter,
                                 ITableDefinition inTableDefinition) {
        super(inColumns);
        if (inValueConverter != null) {
            setValueConverter(inValueConverter);
        }
        setQueryResult(inResult);
    }

    /** Shows the rows of that query result instead. */
    public void setQueryResult(QueryResult inResult) {
        _rows.clear();
        for (int i = 0; inResult != null && i < inResult.getCurrentResultCount(); i++) {
            _rows.add(inResult.getValueHolder(i));
        }
    }

    protected List<ValueHolder> getRows() {
        return _rows;
    }
}
