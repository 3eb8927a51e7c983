package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: TODO. */
public class MutableValueHolderTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {
}
