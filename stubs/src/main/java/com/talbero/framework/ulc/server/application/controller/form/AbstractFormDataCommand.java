package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Stand-in for the host framework: what the desktop create and update commands share: the form
 * view, its window, and the changes of its enabled widgets against the values shown first; a disabled widget its
 * controller cleared gives its clearing too.
 */
public abstract class AbstractFormDataCommand {
    private final IMetafieldFormView _formView;
    private final ULCRootPane _formWindow;
    private ValueHolder _initialValues;

    protected AbstractFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
        _formView = inFormView;
        _formWindow = inFormWindow;
    }

    public IMetafieldFormView getFormView() {
        return _formView;
    }

    public ULCRootPane getFormWindow() {
        return _formWindow;
    }

    void setInitialValues(ValueHolder inValues) {
        _initialValues = inValues;
    }

    /** The changes; refused with every widget's violation (a required one left empty) when there is any. */
    protected FieldChanges getFieldChanges() throws BizViolation {
        FieldChanges changes = new FieldChanges();
        BizViolation violations = null;
        for (IFormWidget widget : _formView.getForm().getFormWidgets()) {
            try {
                widget.validate();
            } catch (BizViolation inViolation) {
                violations = inViolation.appendToChain(violations);
            }
            MetafieldId field = widget.getMetafieldId();
            Object prior = _initialValues == null ? null : _initialValues.getFieldValue(field);
            Object value = widget.getValue();
            if ((widget.isEnabled() || value == null) && (value == null ? prior != null : !value.equals(prior))) {
                changes.setFieldChange(field, prior, value);
            }
        }
        if (violations != null) {
            throw violations;
        }
        return changes;
    }

    /** Shows the errors of the response; when none, hides the form's window. True when it succeeded. */
    protected boolean finish(BizResponse inResponse) {
        if (inResponse != null && FrameworkPresentationUtils.displayMessagesIfNeeded(inResponse, MessageLevel.SEVERE, null, null)) {
            return false;
        }
        if (_formWindow != null) {
            _formWindow.setVisible(false);
        }
        return true;
    }

    public UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }
}
