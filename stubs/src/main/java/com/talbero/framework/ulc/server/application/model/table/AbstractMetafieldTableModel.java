package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: the metafield table model (declared; its members are still to be written). */
public abstract class AbstractMetafieldTableModel implements com.ulcjava.base.application.table.ITableModel {
}
