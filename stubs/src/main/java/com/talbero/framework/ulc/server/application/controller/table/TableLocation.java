package com.talbero.framework.ulc.server.application.controller.table;

/** Stand-in for the host framework: TODO. */
public class TableLocation {
}
