package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: TODO. */
public class BorderedMetafieldTableView implements com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView {
}
