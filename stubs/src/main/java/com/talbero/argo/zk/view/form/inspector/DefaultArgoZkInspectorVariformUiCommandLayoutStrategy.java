package com.talbero.argo.zk.view.form.inspector;

/** Stand-in for the host framework: TODO. */
public class DefaultArgoZkInspectorVariformUiCommandLayoutStrategy {
}
