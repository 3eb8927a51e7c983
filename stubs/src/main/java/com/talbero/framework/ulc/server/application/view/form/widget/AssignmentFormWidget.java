package com.talbero.framework.ulc.server.application.view.form.widget;

/** Stand-in for the host framework: TODO. */
public class AssignmentFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget {
}
