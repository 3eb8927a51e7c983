package com.ulcjava.base.application.table;

/** Stand-in for ULC: the table model (declared; its members are still to be written). */
public interface ITableModel {
}
