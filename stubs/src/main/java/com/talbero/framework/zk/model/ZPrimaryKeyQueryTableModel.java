package com.talbero.framework.zk.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.presentation.util.IQueryRowProvider;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import org.zkoss.zul.AbstractListModel;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: the rows of a web table: what its base query finds in the stand-in persistence. */
public class ZPrimaryKeyQueryTableModel extends AbstractListModel<Object> implements IQueryTableModel {
    private final RowProvider _rowProvider = new RowProvider();
    private DomainQuery _baseQuery;

    public ZPrimaryKeyQueryTableModel(DomainQuery inBaseQuery) {
        setBaseQuery(inBaseQuery);
    }

    public void setBaseQuery(DomainQuery inQuery) {
        _baseQuery = inQuery;
        _rowProvider.setQuery(inQuery);
    }

    public void replaceBaseQuery(DataQuery inQuery) {
        setBaseQuery((DomainQuery) inQuery);
        refresh();
    }

    public IQueryRowProvider getRowProvider() {
        return _rowProvider;
    }

    /** The query runs again; the table's listeners are told its rows changed. */
    public void refresh() {
        _rowProvider.setQuery(_baseQuery);
        fireEvent(org.zkoss.zul.event.ListDataEvent.CONTENTS_CHANGED, -1, -1);
    }

    public Object getElementAt(int inIndex) {
        _rowProvider.initializeIfNeeded();
        return _rowProvider._rows.get(inIndex);
    }

    public int getSize() {
        _rowProvider.initializeIfNeeded();
        return _rowProvider._rows.size();
    }

    /** Runs the query on first use after it is set. */
    private static class RowProvider implements IQueryRowProvider {
        private DomainQuery _query;
        private List<ValueHolder> _rows;

        public void setQuery(DomainQuery inQuery) {
            _query = inQuery;
            _rows = null;
        }

        public void initializeIfNeeded() {
            if (_rows == null) {
                _rows = new ArrayList<ValueHolder>();
                if (_query != null) {
                    QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(_query);
                    for (int i = 0; i < result.getCurrentResultCount(); i++) {
                        _rows.add(result.getValueHolder(i));
                    }
                }
            }
        }
    }
}
