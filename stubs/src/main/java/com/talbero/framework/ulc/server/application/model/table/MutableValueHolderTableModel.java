package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: the mutable value holder table model (declared; its members are still to be written). */
public class MutableValueHolderTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {
}
