package com.talbero.framework.zk.server.application.view;

/** Stand-in for the host framework: the form variform ui command layout strategy (declared; its members are still to be written). */
public class ZFormVariformUiCommandLayoutStrategy {
}
