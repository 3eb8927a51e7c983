package com.talbero.argo.zk.view;

/** Stand-in for the host framework: TODO. */
public class ArgoZTable extends com.talbero.framework.zk.view.ZTable {
}
