package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.BorderedMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.BizViolation;
import org.apache.log4j.Logger;

import java.io.Serializable;

/**
 * Stand-in for the host framework: submits a desktop form straight to a named API: the form's
 * changes (or all its values) go in a request the subclass may add to, an operation on the form's entity (its variform's)
 * with one key, none given (a screen that finds it by the ids entered); the response is handled by
 * handleResponse (by default: the error shown and its field focused, or the window closed when
 * asked). Messages are logged (nothing is drawn).
 */
public abstract class AbstractDirectSubmitFormDataCommand extends CreateFormDataCommand implements IUpdateFormDataCommand {
    private static final Logger LOGGER = Logger.getLogger(AbstractDirectSubmitFormDataCommand.class);
    private final String _apiName;
    private final boolean _closeWindow;
    private boolean _sendAllFormData;

    protected AbstractDirectSubmitFormDataCommand(String inApiName, IMetafieldFormView inFormView, boolean inCloseWindow) {
        super(inFormView, null);
        _apiName = inApiName;
        _closeWindow = inCloseWindow;
    }

    public void execute() {
        FieldChanges changes;
        try {
            changes = getFieldChanges();
        } catch (BizViolation inViolation) {
            setErrorMsg(FrameworkPresentationUtils.getTranslation(inViolation.getMessageKey(), inViolation.getParms()));
            focusOnField(inViolation.getMetafieldId());
            return;
        }
        if (_sendAllFormData) {
            for (IFormWidget widget : getView().getForm().getFormWidgets()) {
                if (!changes.hasFieldChange(widget.getMetafieldId())) {
                    changes.setFieldChange(widget.getMetafieldId(), widget.getValue());
                }
            }
        }
        BizRequest request = new BizRequest(getUserContext());
        String entityName = getView() instanceof BorderedMetafieldFormView ? ((BorderedMetafieldFormView) getView()).getEntityName() : null;
        request.addCrudOperation(new CrudOperation(null, 1, entityName, changes, new Serializable[1]));
        augmentRequest(request);
        handleResponse(CrudDelegate.executeBizRequest(request, _apiName));
    }

    public void execute(String inEntityName, Serializable inPrimaryKey) {
        execute();
    }

    /** Adds what the API needs beyond the form's fields. */
    protected void augmentRequest(BizRequest inBizRequest) {
    }

    protected void handleResponse(BizResponse inResponse) {
        if (inResponse.hasRequestFailed()) {
            setErrorMsg(extractErrorMessage(inResponse));
            focusOnField(extractFailedField(inResponse));
        } else if (_closeWindow && getFormWindow() != null) {
            getFormWindow().setVisible(false);
        }
    }

    public String extractErrorMessage(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractErrorMessage(inResponse);
    }

    protected MetafieldId extractFailedField(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractFailedField(inResponse);
    }

    public void setErrorMsg(String inMessage) {
        LOGGER.warn(inMessage);
    }

    public void setSuccessMsg(String inMessage) {
        LOGGER.info(inMessage);
    }

    protected void setSendAllFormData(boolean inSendAllFormData) {
        _sendAllFormData = inSendAllFormData;
    }

    /** Shows the value in the field's widget. */
    protected void assignField(MetafieldId inField, Object inValue) {
        IFormWidget widget = getView().getForm().getFormWidget(inField);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    /** Puts the focus on the field's widget; there is no focus without a screen. */
    protected void focusOnField(MetafieldId inField) {
    }

    public IMetafieldFormView getView() {
        return getFormView();
    }
}
