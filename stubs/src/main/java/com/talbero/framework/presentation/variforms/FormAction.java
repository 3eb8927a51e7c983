package com.talbero.framework.presentation.variforms;

/** Stand-in for the host framework: what a form is opened for. */
public enum FormAction {
    CREATE, UPDATE, QUERY, VIEW
}
