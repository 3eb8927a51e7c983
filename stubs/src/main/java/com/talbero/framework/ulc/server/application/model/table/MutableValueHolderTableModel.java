package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.table.IValueConverter;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** Stand-in for the host framework: a table model over a list of value holders that edits write into. */
public class MutableValueHolderTableModel extends AbstractMetafieldTableModel {
    private final List<ValueHolder> _rows;

    public MutableValueHolderTableModel(List<ValueHolder> inRows, MetafieldIdList inColumns, String inEntityName,
                                        IValueConverter inValueConverter) {
        super(inColumns);
        _rows = inRows;
        if (inValueConverter != null) {
            setValueConverter(inValueConverter);
        }
    }

    protected List<ValueHolder> getRows() {
        return _rows;
    }
}
