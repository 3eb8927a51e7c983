package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: the ulc form variform ui command layout strategy (declared; its members are still to be written). */
public class UlcFormVariformUiCommandLayoutStrategy extends com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy {
}
