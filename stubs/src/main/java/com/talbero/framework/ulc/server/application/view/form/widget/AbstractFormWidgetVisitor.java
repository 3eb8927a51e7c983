package com.talbero.framework.ulc.server.application.view.form.widget;

/** Stand-in for the host framework: does something to a widget according to its kind. */
public abstract class AbstractFormWidgetVisitor {
    public void visit(IFormWidget inFormWidget) {
    }

    public void visit(AbstractLovFormWidget inFormWidget) {
        visit((IFormWidget) inFormWidget);
    }
}
