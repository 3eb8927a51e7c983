package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.ulcjava.base.application.ULCLabel;

/** Stand-in for the host framework: a form view where the entity is entered by its natural key. */
public class NaturalKey2MetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    public NaturalKey2MetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }

    protected IMetafieldFormView createView() {
        return new NaturalKey2MetafieldFormView();
    }

    /** The form view with its natural key entry and the feedback line under it. */
    public static class NaturalKey2MetafieldFormView extends BorderedMetafieldFormView {
        private final IFormWidget _naturalKeyWidget = ViewHelper.createDefaultWidget(MetafieldIdFactory.valueOf("naturalKey"));
        private final ULCLabel _feedbackLabel = new ULCLabel();

        public IFormWidget getNaturalKeyFormWidget() {
            return _naturalKeyWidget;
        }

        /** Shows the message (in the error colour when it is an error); null clears it. */
        public void setNaturalKeyFeedbackMessage(String inMessage, boolean inIsError) {
            _feedbackLabel.setText(inMessage);
            _feedbackLabel.setForeground(inIsError ? ViewHelper.ERROR_COLOR : null);
        }
    }
}
