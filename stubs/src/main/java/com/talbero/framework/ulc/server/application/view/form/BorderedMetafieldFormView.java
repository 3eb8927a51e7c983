package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: TODO. */
public class BorderedMetafieldFormView implements com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView {
}
