package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: the metafield table view (declared; its members are still to be written). */
public interface IMetafieldTableView {
}
