package com.talbero.framework.presentation.table;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.variforms.api.TableVariform;

/** Stand-in for the host framework: the query of a table: its entity with the definition's columns. */
public class TableQueryFactory {
    public DomainQuery createDomainQuery(TableVariform inTable, ITableDefinition inDefinition) {
        DomainQuery dq = QueryUtils.createDomainQuery(inTable.getEntityName());
        if (inDefinition != null && inDefinition.getColumns() != null) {
            dq.addDqFields(inDefinition.getColumns());
        }
        return dq;
    }
}
