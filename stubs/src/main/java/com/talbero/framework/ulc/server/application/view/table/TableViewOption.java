package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: the table view option (declared; its members are still to be written). */
public class TableViewOption {
}
