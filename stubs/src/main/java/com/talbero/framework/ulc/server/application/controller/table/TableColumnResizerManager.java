package com.talbero.framework.ulc.server.application.controller.table;

/** Stand-in for the host framework: the table column resizer manager (declared; its members are still to be written). */
public class TableColumnResizerManager {
}
