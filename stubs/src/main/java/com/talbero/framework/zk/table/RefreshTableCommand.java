package com.talbero.framework.zk.table;

/** Stand-in for the host framework: TODO. */
public class RefreshTableCommand {
}
