package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: marks a table offering the select-action keystroke. */
public interface IDefaultSelectActionHelper {
}
