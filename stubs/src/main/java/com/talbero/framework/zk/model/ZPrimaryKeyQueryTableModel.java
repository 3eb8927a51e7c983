package com.talbero.framework.zk.model;

/** Stand-in for the host framework: the primary key query table model (declared; its members are still to be written). */
public class ZPrimaryKeyQueryTableModel {
}
