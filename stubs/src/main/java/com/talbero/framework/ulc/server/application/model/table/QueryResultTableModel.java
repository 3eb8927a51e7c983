package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: the query result table model (declared; its members are still to be written). */
public class QueryResultTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {
}
