package com.talbero.community.ulc.server.application.view;

/** Stand-in for the host framework: TODO. */
public class SimpleInspectorPaneBuilder {
}
