package com.talbero.framework.ulc.server.application.controller.table;

/** Stand-in for the host framework: the table action description (declared; its members are still to be written). */
public interface ITableActionDescription {
}
