package com.ulcjava.base.application.table;

/** Stand-in for ULC: the rows and columns a table shows. */
public interface ITableModel {
    int getRowCount();

    int getColumnCount();

    Object getValueAt(int inRow, int inColumn);

    void setValueAt(Object inValue, int inRow, int inColumn);

    boolean isCellEditable(int inRow, int inColumn);
}
