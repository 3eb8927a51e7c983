package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;

/** Stand-in for the host framework: a form view where the entity is entered by its natural key. */
public class NaturalKey2MetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    public NaturalKey2MetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }

    protected IMetafieldFormView createView() {
        return new NaturalKey2MetafieldFormView();
    }

    /** The form view with its natural key entry. */
    public static class NaturalKey2MetafieldFormView extends BorderedMetafieldFormView {
    }
}
