package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.variforms.api.TableVariform;

/** Stand-in for the host framework: the columns of a table variform. */
public class DefaultTableDefinition implements ITableDefinition {
    private final TableVariform _table;

    public DefaultTableDefinition(TableVariform inTable) {
        _table = inTable;
    }

    public MetafieldIdList getColumns() {
        return _table.getVisibleFields(PresentationContextUtils.getRequestContext());
    }
}
