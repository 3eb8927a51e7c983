package com.talbero.argo.presentation.command;

import com.talbero.argo.presentation.controller.AbstractShowUnitDigitsFormController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

/**
 * Stand-in for the host framework: submits the form of a unit-digits screen to its posting API, with
 * what augmentRequest adds (or as a plain create/update without one); a failed response goes to handleApplicationError,
 * a successful one to handleResponse. Messages and focus go to the form.
 */
public abstract class AbstractShowUnitDigitSubmitFormCommand extends SubmitFormCommand {
    private final String _apiName;

    protected AbstractShowUnitDigitSubmitFormCommand(IFormController inFormController) {
        this(inFormController, null);
    }

    protected AbstractShowUnitDigitSubmitFormCommand(IFormController inFormController, String inApiName) {
        super((FormController) inFormController);
        _apiName = inApiName;
    }

    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        if (_apiName == null) {
            return super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
        }
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, 1, inEntityName, inOutFieldChanges, null));
        augmentRequest(request);
        return CrudDelegate.executeBizRequest(request, _apiName);
    }

    /** Adds what the form's posting API reads besides the form's changes (none by default). */
    protected void augmentRequest(BizRequest inBizRequest) {
    }

    public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        if (inOutBizResponse == null) {
            return;
        }
        if (inOutBizResponse.hasRequestFailed()) {
            handleApplicationError(inOutBizResponse);
        } else {
            handleResponse(inOutBizResponse);
        }
    }

    protected void handleResponse(BizResponse inResponse) {
    }

    /** Shows the severe messages of the failed response. */
    protected void handleApplicationError(BizResponse inResponse) {
        FrameworkPresentationUtils.displayMessagesIfNeeded(inResponse, MessageLevel.SEVERE, null, null);
    }

    private AbstractShowUnitDigitsFormController getDigitsForm() {
        return getFormController() instanceof AbstractShowUnitDigitsFormController ? (AbstractShowUnitDigitsFormController) getFormController() : null;
    }

    protected String extractErrorMessage(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractErrorMessage(inResponse);
    }

    protected MetafieldId extractFailedField(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractFailedField(inResponse);
    }

    protected void setErrorMsg(String inMessage) {
        if (getDigitsForm() != null) {
            getDigitsForm().setErrorMsg(inMessage);
        }
    }

    protected void setSuccessMsg(String inMessage) {
        if (getDigitsForm() != null) {
            getDigitsForm().setSuccessMsg(inMessage);
        }
    }

    protected void setSuccessMessage(String inMessage) {
        setSuccessMsg(inMessage);
    }

    protected void focusOnField(MetafieldId inField) {
        if (getDigitsForm() != null) {
            getDigitsForm().focusOnField(inField);
        }
    }
}
