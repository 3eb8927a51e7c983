package com.talbero.argo.zk.view;

/** Stand-in for the host framework: the argo ztable (declared; its members are still to be written). */
public class ArgoZTable extends com.talbero.framework.zk.view.ZTable {
}
