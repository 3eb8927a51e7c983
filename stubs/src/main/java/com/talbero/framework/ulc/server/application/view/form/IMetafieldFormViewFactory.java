package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: makes the desktop view of a form. */
public interface IMetafieldFormViewFactory {
    IMetafieldFormView createFormView();
}
