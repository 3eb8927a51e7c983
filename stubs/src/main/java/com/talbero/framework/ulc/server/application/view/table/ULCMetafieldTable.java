package com.talbero.framework.ulc.server.application.view.table;

import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.table.ITableModel;

/** Stand-in for the host framework: a table of metafield rows, headless: it keeps its model, selection and settings. */
public class ULCMetafieldTable extends ULCComponent {
    private ITableModel _model;
    private int[] _selectedRows = new int[0];
    private int _autoResizeMode = 2;
    private int _selectionMode = 2;
    private boolean _autoCreateColumnsFromModel;
    private boolean _showHorizontalLines = true;
    private boolean _showVerticalLines = true;

    public ITableModel getModel() {
        return _model;
    }

    public void setModel(ITableModel inModel) {
        _model = inModel;
    }

    public AbstractMetafieldTableModel getMetafieldTableModel() {
        return (AbstractMetafieldTableModel) _model;
    }

    public void setMetafieldTableModel(AbstractMetafieldTableModel inModel) {
        _model = inModel;
    }

    /**
     * Nothing in this stub ever sets the selection, so this always returns an empty array; a real
     * table reports the rows the user has selected.
     */
    public int[] getSelectedRows() {
        return _selectedRows;
    }

    public void setValueAt(Object inValue, int inRow, int inColumn) {
        _model.setValueAt(inValue, inRow, inColumn);
    }

    public int getAutoResizeMode() {
        return _autoResizeMode;
    }

    public void setAutoResizeMode(int inMode) {
        _autoResizeMode = inMode;
    }

    public void setSelectionMode(int inMode) {
        _selectionMode = inMode;
    }

    public void setAutoCreateColumnsFromModel(boolean inAuto) {
        _autoCreateColumnsFromModel = inAuto;
    }

    public void setShowHorizontalLines(boolean inShow) {
        _showHorizontalLines = inShow;
    }

    public void setShowVerticalLines(boolean inShow) {
        _showVerticalLines = inShow;
    }
}
