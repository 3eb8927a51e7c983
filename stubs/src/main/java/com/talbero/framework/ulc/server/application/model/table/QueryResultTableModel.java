package com.talbero.framework.ulc.server.application.model.table;

/** Stand-in for the host framework: TODO. */
public class QueryResultTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {
}
