package com.ulcjava.base.application.table;

/** Stand-in for ULC: TODO. */
public interface ITableModel {
}
