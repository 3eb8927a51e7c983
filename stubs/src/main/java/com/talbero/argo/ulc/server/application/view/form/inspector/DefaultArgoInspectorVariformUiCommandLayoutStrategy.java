package com.talbero.argo.ulc.server.application.view.form.inspector;

/** Stand-in for the host framework: TODO. */
public class DefaultArgoInspectorVariformUiCommandLayoutStrategy extends com.talbero.framework.ulc.server.application.view.form.UlcFormVariformUiCommandLayoutStrategy {
}
