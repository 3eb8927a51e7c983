package com.talbero.framework.zk.table;

/** Stand-in for the host framework: the refresh table command (declared; its members are still to be written). */
public class RefreshTableCommand {
}
