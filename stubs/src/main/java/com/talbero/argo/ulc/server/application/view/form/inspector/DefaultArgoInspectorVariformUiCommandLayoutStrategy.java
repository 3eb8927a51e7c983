package com.talbero.argo.ulc.server.application.view.form.inspector;

/** Stand-in for the host framework: the default argo inspector variform ui command layout strategy (declared; its members are still to be written). */
public class DefaultArgoInspectorVariformUiCommandLayoutStrategy extends com.talbero.framework.ulc.server.application.view.form.UlcFormVariformUiCommandLayoutStrategy {
}
