package com.talbero.framework.zk.server.application.view;

/** Stand-in for the host framework: TODO. */
public class ZFormVariformUiCommandLayoutStrategy {
}
