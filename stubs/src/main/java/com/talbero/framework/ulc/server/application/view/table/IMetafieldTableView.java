package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: TODO. */
public interface IMetafieldTableView {
}
