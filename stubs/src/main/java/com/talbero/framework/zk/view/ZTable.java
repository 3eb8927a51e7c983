package com.talbero.framework.zk.view;

/** Stand-in for the host framework: TODO. */
public class ZTable {
}
