package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: the primary key query table model (declared; its members are still to be written). */
public class PrimaryKeyQueryTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {
}
