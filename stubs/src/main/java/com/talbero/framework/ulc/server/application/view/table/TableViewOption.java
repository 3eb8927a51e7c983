package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: where a table action sits relative to another. */
public class TableViewOption {
    public static final TableViewOption RIGHT = new TableViewOption();
    public static final TableViewOption TRAILING = new TableViewOption();
}
