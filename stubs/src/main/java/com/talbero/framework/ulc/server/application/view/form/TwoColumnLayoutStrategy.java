package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: a layout in two columns (one row per field here). */
public class TwoColumnLayoutStrategy extends NullSafeLayoutStrategy {
}
