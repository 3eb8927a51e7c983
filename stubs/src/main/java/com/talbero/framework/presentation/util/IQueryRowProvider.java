package com.talbero.framework.presentation.util;

import com.talbero.framework.portal.query.DomainQuery;

/** Stand-in for the host framework: supplies the rows of a table's query, loaded on first use. */
public interface IQueryRowProvider {
    void setQuery(DomainQuery inQuery);

    void initializeIfNeeded();
}
