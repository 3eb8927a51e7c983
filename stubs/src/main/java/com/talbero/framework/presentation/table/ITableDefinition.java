package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;

/** Stand-in for the host framework: the columns a table shows. */
public interface ITableDefinition {
    MetafieldIdList getColumns();
}
