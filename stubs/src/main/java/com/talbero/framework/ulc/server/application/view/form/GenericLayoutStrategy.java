package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: the default layout (label and widget per row). */
public class GenericLayoutStrategy extends NullSafeLayoutStrategy {
}
