package com.talbero.framework.ulc.server.application.view.table;

/** Stand-in for the host framework: the ulcmetafield table (declared; its members are still to be written). */
public class ULCMetafieldTable extends com.ulcjava.base.application.ULCComponent {
}
