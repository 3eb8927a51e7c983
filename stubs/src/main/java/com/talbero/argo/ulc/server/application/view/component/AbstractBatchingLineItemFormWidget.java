package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractBatchingLineItemFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget {
}
