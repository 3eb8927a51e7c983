package com.talbero.framework.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IDeleteUiProcessor;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

/**
 * Stand-in for the host framework: deletes entities, through its submitter or else one by one
 * through the stand-in persistence; when no response has an error it updates the screens
 * (delete processor, entity delete event).
 */
public class DeleteFormDataCommand implements IEntityCommand {
    private IDeleteSubmitter _submitter;
    private IDeleteUiProcessor _deleteUiProcessor;

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        BizResponse[] responses;
        if (_submitter != null) {
            responses = _submitter.submit(inEntityName, inPrimaryKeys);
        } else {
            responses = new BizResponse[inPrimaryKeys.length];
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                responses[i] = CrudDelegate.requestDelete(FrameworkPresentationUtils.getUserContext(), inEntityName, inPrimaryKeys[i]);
            }
        }
        boolean failed = false;
        for (int i = 0; responses != null && i < responses.length; i++) {
            failed |= FrameworkPresentationUtils.displayMessagesIfNeeded(responses[i], MessageLevel.SEVERE, null, null);
        }
        if (!failed) {
            updateModels(inEntityName, inPrimaryKeys);
        }
    }

    protected void updateModels(String inEntityName, Serializable[] inDeletedKeys) {
        if (_deleteUiProcessor != null) {
            _deleteUiProcessor.updateModels(inEntityName, inDeletedKeys);
        }
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(
                new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, inEntityName, inDeletedKeys));
    }

    public void setSubmitter(IDeleteSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    public IDeleteUiProcessor getDeleteUiProcessor() {
        return _deleteUiProcessor;
    }

    public void setDeleteUiProcessor(IDeleteUiProcessor inProcessor) {
        _deleteUiProcessor = inProcessor;
    }

    /** Deletes the entities of the given keys, one response per operation. */
    public interface IDeleteSubmitter {
        BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys);
    }
}
