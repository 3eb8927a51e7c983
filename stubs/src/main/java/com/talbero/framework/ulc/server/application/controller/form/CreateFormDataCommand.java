package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizViolation;
import com.ulcjava.base.application.ULCRootPane;

/** Stand-in for the host framework: creates the form's entity from its fields (through its submitter if set). */
public class CreateFormDataCommand extends AbstractFormDataCommand implements ICreateFormDataCommand {
    private String _entityName;
    private ICreateSubmitter _submitter;

    public CreateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
        super(inFormView, inFormWindow);
    }

    void setEntityName(String inEntityName) {
        _entityName = inEntityName;
    }

    public void execute() {
        try {
            finish(submitChanges(_entityName, getFieldChanges()));
        } catch (BizViolation inViolation) {
            MessageDialog.showMessageDialog(inViolation, null, null);
        }
    }

    protected BizResponse submitChanges(String inEntityName, FieldChanges inChanges) {
        if (_submitter != null) {
            return _submitter.submit(inEntityName, inChanges);
        }
        return CrudDelegate.requestCreate(getUserContext(), inEntityName, null, inChanges);
    }

    public void setSubmitter(ICreateSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    /** Creates the entity from the changes. */
    public interface ICreateSubmitter {
        BizResponse submit(String inEntityName, FieldChanges inChanges);
    }
}
