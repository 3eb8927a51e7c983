package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.presentation.table.IValueConverter;
import com.talbero.framework.presentation.ui.model.IMetafieldTableModel;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: a table model whose rows are value holders and whose columns
 * are metafields; cells are shown through its value converter.
 */
public abstract class AbstractMetafieldTableModel implements ITableModel, IMetafieldTableModel {
    private final MetafieldIdList _columns;
    private IValueConverter _valueConverter = new DefaultValueConverter();
    private SortSequence _orderings;

    protected AbstractMetafieldTableModel(MetafieldIdList inColumns) {
        _columns = inColumns == null ? new MetafieldIdList() : inColumns;
    }

    /** The rows, one value holder each. */
    protected abstract List<ValueHolder> getRows();

    public int getRowCount() {
        return getRows().size();
    }

    public int getColumnCount() {
        return _columns.getSize();
    }

    public int getColumnIndex(MetafieldId inField) {
        return _columns.getFields().indexOf(inField);
    }

    public Object getValueAt(int inRow, int inColumn) {
        ValueHolder values = getRows().get(inRow);
        MetafieldId column = _columns.get(inColumn);
        return _valueConverter.convert(values.getFieldValue(column), column, values);
    }

    public void setValueAt(Object inValue, int inRow, int inColumn) {
        ValueHolder values = getRows().get(inRow);
        if (values instanceof ValueObject) {
            ((ValueObject) values).setFieldValue(_columns.get(inColumn), inValue);
        }
    }

    public boolean isCellEditable(int inRow, int inColumn) {
        return false;
    }

    public ValueHolder getValues(int inRow) {
        return getRows().get(inRow);
    }

    public ValueHolder getCompleteValues(int inRow) {
        return getRows().get(inRow);
    }

    /** The row of the entity of that primary key, or -1. */
    public int getRowIndex(Serializable inPrimaryKey) {
        List<ValueHolder> rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (inPrimaryKey != null && inPrimaryKey.equals(rows.get(i).getEntityPrimaryKey())) {
                return i;
            }
        }
        return -1;
    }

    public void setValueConverter(IValueConverter inValueConverter) {
        _valueConverter = inValueConverter;
    }

    public SortSequence getOrderings() {
        return _orderings;
    }

    public void setOrderings(SortSequence inOrderings) {
        _orderings = inOrderings;
    }
}
