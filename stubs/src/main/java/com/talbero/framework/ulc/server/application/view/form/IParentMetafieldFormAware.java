package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: a widget told the form it belongs to. */
public interface IParentMetafieldFormAware {
    void setParentForm(IMetafieldForm inForm);
}
