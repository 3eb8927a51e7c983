package com.talbero.argo.zk.view.form.inspector;

/** Stand-in for the host framework: the default argo zk inspector variform ui command layout strategy (declared; its members are still to be written). */
public class DefaultArgoZkInspectorVariformUiCommandLayoutStrategy {
}
