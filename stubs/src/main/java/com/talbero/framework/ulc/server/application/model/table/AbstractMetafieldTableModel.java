package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractMetafieldTableModel implements com.ulcjava.base.application.table.ITableModel {
}
