package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: options of a form view (where buttons go). */
public enum FormViewOption {
    LEADING
}
