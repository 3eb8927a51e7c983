package com.talbero.framework.presentation.table;

import com.talbero.framework.portal.query.DataQuery;

/** Stand-in for the host framework: a table model filled by a query. */
public interface IQueryTableModel {
    void replaceBaseQuery(DataQuery inQuery);
}
