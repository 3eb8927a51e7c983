package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a table model whose rows are what its query finds in the stand-in persistence; a
 * query that names no fields reads the table's columns.
 */
public class PrimaryKeyQueryTableModel extends AbstractMetafieldTableModel implements IQueryTableModel {
    private final MetafieldIdList _columns;
    private DataQuery _query;
    private List<ValueHolder> _rows;

    public PrimaryKeyQueryTableModel(DataQuery inQuery, MetafieldIdList inColumns) {
        super(inColumns);
        _columns = inColumns;
        _query = inQuery;
    }

    protected List<ValueHolder> getRows() {
        if (_rows == null) {
            _rows = new ArrayList<ValueHolder>();
            if (_query instanceof DomainQuery) {
                DomainQuery query = (DomainQuery) _query;
                if (query.getDqFields().getSize() == 0 && _columns != null) {
                    query.addDqFields(_columns);
                }
                QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(query);
                for (int i = 0; i < result.getCurrentResultCount(); i++) {
                    _rows.add(result.getValueHolder(i));
                }
            }
        }
        return _rows;
    }

    public void replaceBaseQuery(DataQuery inQuery) {
        _query = inQuery;
        refresh();
    }

    /** The query runs again on next use. */
    public void refresh() {
        _rows = null;
    }
}
