package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Stand-in for the host framework: applies a built-in service event to the selected entities: an
 * update form whose changes go to the posting API with the event type (request parameter
 * "eventType").
 */
public class ApplyBuiltInServiceCommand extends ShowUpdateFormCommand {
    private final String _formId;
    private final String _postingApiName;
    private final EventEnum _serviceType;

    public ApplyBuiltInServiceCommand(String inFormId, String inPostingApiName, EventEnum inServiceType) {
        super(inFormId);
        _formId = inFormId;
        _postingApiName = inPostingApiName;
        _serviceType = inServiceType;
    }

    public String getFormId() {
        return _formId;
    }

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new ApplyBuilInFormViewFactory(this, inForm, inFormAction);
    }

    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        UpdateFormDataCommand command = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
        command.setSubmitter(new UpdateFormDataCommand.IUpdateSubmitter() {
            public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                request.setParameter("eventType", _serviceType);
                request.addCrudOperation(new CrudOperation(null, 2, inEntityName, inChanges, new Serializable[]{inPrimaryKey}));
                return CrudDelegate.executeBizRequest(request, _postingApiName);
            }
        });
        return command;
    }

    /** The form view of a built-in service. */
    protected class ApplyBuilInFormViewFactory extends DefaultMetafieldFormViewFactory {
        public ApplyBuilInFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        public ApplyBuilInFormViewFactory(ApplyBuiltInServiceCommand inCommand, Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }
    }
}
