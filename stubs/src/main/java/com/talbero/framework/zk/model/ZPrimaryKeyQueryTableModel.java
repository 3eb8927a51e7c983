package com.talbero.framework.zk.model;

/** Stand-in for the host framework: TODO. */
public class ZPrimaryKeyQueryTableModel {
}
