package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;

import java.io.Serializable;

/**
 * This class does the work of adding to or removing from My List. It handles performing the update
 * in Business Logic and publishing the appropriate events to allow list views to update.
 */
@Deprecated
public class UpdateContentsOfMyListCommand extends AbstractEntityCommand {

  private Object _commandSource;
  private boolean _isAddingToMyList;

  /**
   * @param inCommandSource
   * @param inIsAdding
   *          adding or removing the selected UFV keys?
   */
  public UpdateContentsOfMyListCommand(Object inCommandSource, boolean inIsAdding) {
    _commandSource = inCommandSource;
    _isAddingToMyList = inIsAdding;
  }

  @Override
  public void execute(String inEntityName, Serializable[] inPK) {
    // Same codes as PromptForAdditionsToMyListCommand: 0 for added, 1 for removed.
    int eventType;
    if (_isAddingToMyList) {
      eventType = MyListCarinaUiEvent.EVENT_TYPE_ADDING;
    } else {
      eventType = MyListCarinaUiEvent.EVENT_TYPE_REMOVING;
    }

    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    UserContext userContext = requestContext.getUserContext();
    BizRequest bizRequest = new BizRequest(userContext);
    // Uses the same server request as the prompt command, with the adding flag taken from the
    // constructor.
    bizRequest.setParameter("KEYS", inPK);
    bizRequest.setParameter("ADDING", _isAddingToMyList);
    BizResponse bizResponse = CrudDelegate.executeBizRequest(bizRequest, "invUpdateMyListUfvKeys");

    // Post the event only if no severe messages had to be shown
    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, null, null)) {
      // The event carries every key passed in, not only those the server changed.
      MyListCarinaUiEvent carinaEvent = new MyListCarinaUiEvent(eventType, inPK, _commandSource);
      // The server's return value becomes the preening flag, so it must be a Boolean or the cast
      // throws.
      carinaEvent.setIsPreening((Boolean) bizResponse.getReturnValue());

      // Only the Carina event manager is notified here; no ULC event is published.
      FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(carinaEvent);
    }
  }

  public int getPrimaryKeySupport() {
    return 4;
  }
}
