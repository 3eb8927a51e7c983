package com.talbero.framework.presentation.lovs;

/** Stand-in for the host framework: how list-of-values entries are labelled. */
public enum Style {
    STYLE_DEFAULT, LABEL_ONLY, LABEL_DASH_KEY, LABEL1_PAREN_LABEL2
}
