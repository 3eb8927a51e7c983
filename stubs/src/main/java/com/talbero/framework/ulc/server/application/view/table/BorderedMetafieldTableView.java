package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: the bordered metafield table view (declared; its members are still to be written). */
public class BorderedMetafieldTableView implements com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView {
}
