package com.talbero.inventory.presentation.controller;

import com.talbero.framework.presentation.ui.IDeleteUiProcessor;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/**
 * Wraps another delete processor. After a delete it replaces the attached-equipment table query,
 * then passes the other calls on unchanged.
 */
public class AttachEqDeleteRefreshQueryUiProcessor implements IDeleteUiProcessor {
  private IDeleteUiProcessor _deleteUiProcessor;
  private IAttachEqTableViewReplaceQueryController _attachEqTableViewReplaceQueryController;

  public AttachEqDeleteRefreshQueryUiProcessor(final IDeleteUiProcessor inDeleteUiProcessor,
                                               final IAttachEqTableViewReplaceQueryController inAttachEqTableViewReplaceQueryController) {
    _deleteUiProcessor = inDeleteUiProcessor;
    _attachEqTableViewReplaceQueryController = inAttachEqTableViewReplaceQueryController;
  }

  public void setStatusBarMessage(final PropertyKey inMessage) {

    _deleteUiProcessor.setStatusBarMessage(inMessage);
  }

  public void updateModels(final String inEntityName,
                           final Serializable[] inDeletedKeys) {

    // The query is replaced before the wrapped processor updates its models with the deleted keys.
    _attachEqTableViewReplaceQueryController.replaceQuery();
    _deleteUiProcessor.updateModels(inEntityName, inDeletedKeys);
  }


  public void dispose() {
    _deleteUiProcessor.dispose();
  }
}
