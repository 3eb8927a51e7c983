/*
 * Adds the selected keys to the user's list. It sends them to "invUpdateMyListUfvKeys" with the
 * ADDING flag set to true. Only when displayMessagesIfNeeded returns false does it publish an
 * adding MyListUiEvent through the rich UI event manager, so open views can update.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.ulc.server.application.event.MyListUiEvent;

import java.io.Serializable;
import java.util.Map;

public class UnitAddToMyListCommand extends AbstractBaseCommand {

  public static String BEAN_ID = "unitAddToMyListCommand";

  @Override
  public Object execute(Map<String, Object> inAttributes) {
    Serializable[] primaryKeys = getSourceAsArray();
    BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
    request.setParameter("KEYS", primaryKeys);
    request.setParameter("ADDING", Boolean.TRUE);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
    // The event carries the same key array and this command's parent, and it is held back when the
    // server update showed severe messages.
    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, null)) {
      MyListUiEvent event = new MyListUiEvent(MyListUiEvent.EVENT_TYPE_ADDING, primaryKeys, getParent());
      // The cast requires the current request context to be a rich UI context.
      IRichUiRequestContext richContext = (IRichUiRequestContext) PresentationContextUtils.getRequestContext();
      richContext.getUiEventManager().publishEvent(event);
    }
    return null;
  }

}
