/*
 * When reading the changes raises a BizViolation, a message dialog is shown and nothing is
 * submitted; otherwise each key is submitted in turn.
 */
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizViolation;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Stand-in for the host framework: updates the form's entities with the changed fields (through
 * its submitter if set), then tells its update listener.
 */
public class UpdateFormDataCommand extends AbstractFormDataCommand implements IUpdateFormDataCommand {
    private String _entityName;
    private Serializable[] _primaryKeys = new Serializable[0];
    private IUpdateSubmitter _submitter;
    private IUpdateListener _listener;

    public UpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
        super(inFormView, inFormWindow);
    }

    void setEntity(String inEntityName, Serializable[] inPrimaryKeys, IUpdateListener inListener) {
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys;
        _listener = inListener;
    }

    /** Updates that entity. */
    public void execute(String inEntityName, Serializable inPrimaryKey) {
        _entityName = inEntityName;
        _primaryKeys = new Serializable[]{inPrimaryKey};
        execute();
    }

    public void execute() {
        FieldChanges changes;
        try {
            changes = getFieldChanges();
        } catch (BizViolation inViolation) {
            MessageDialog.showMessageDialog(inViolation, null, null);
            return;
        }
        BizResponse response = null;
        // The loop stops at the first error response; with no keys, response stays null and finish
        // gets null.
        for (Serializable key : _primaryKeys) {
            response = _submitter != null ? _submitter.submit(_entityName, key, changes)
                    : CrudDelegate.requestUpdate(getUserContext(), _entityName, key, changes);
            if (response != null && response.hasError()) {
                break;
            }
        }
        if (finish(response) && _listener != null) {
            _listener.updateSuccessful(this, response);
        }
    }

    public void setSubmitter(IUpdateSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    /** Updates one entity with the changes. */
    public interface IUpdateSubmitter {
        BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges);
    }

    /** Told when the update succeeded. */
    public interface IUpdateListener {
        void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse);
    }
}
