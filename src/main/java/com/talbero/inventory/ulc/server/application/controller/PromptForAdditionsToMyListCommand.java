/*
 * Lets the user type equipment ids to add to My List. execute only opens a token prompt; the
 * entered tokens are resolved to unit facility visit keys through invFindUfvKeysForEqIds, and
 * those keys are added through invUpdateMyListUfvKeys with ADDING set to true. A warning is shown
 * when some visits were already on the list. An adding event is then published to both the ULC and
 * the Carina event managers.
 */
package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractShowTokensEntryFormCommand;
import com.talbero.inventory.ulc.server.application.event.MyListUiEvent;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;

/**
 * This class allows the user to manually add equipment to their My List.
 */
public class PromptForAdditionsToMyListCommand extends AbstractEntityCommand {

  public PromptForAdditionsToMyListCommand(ULCWindow inParentWindow) {
    // The parent window is not used.
  }

  @Override
  public void execute(String inEntityName, Serializable[] inPK) {
    // The anonymous subclass supplies what happens to the tokens; the prompt label is the My List
    // prompt key.
    AbstractShowTokensEntryFormCommand tokensEntryFormCommand = new AbstractShowTokensEntryFormCommand(InventoryPropertyKeys.MY_LIST_PROMPT) {
      @Override
      public void processEnteredTokens(String[] inTokenArray) {

        UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
        UserContext userContext = requestContext.getUserContext();
        BizRequest bizRequest = new BizRequest(userContext);
        // All tokens go in one request, as an array under the unit id field's id.
        bizRequest.setParameter(UnitField.UNIT_ID.getFieldId(), inTokenArray);
        BizResponse bizResponse = CrudDelegate.executeBizRequest(bizRequest, "invFindUfvKeysForEqIds");
        Serializable[] newUfvKeys = (Serializable[]) bizResponse.getReturnValue();
        // If no id matched a visit, no update is sent and no event is published.
        if (newUfvKeys.length > 0) {
          bizRequest = new BizRequest(userContext);
          bizRequest.setParameter("KEYS", newUfvKeys);
          bizRequest.setParameter("ADDING", Boolean.TRUE);
          bizResponse = CrudDelegate.executeBizRequest(bizRequest, "invUpdateMyListUfvKeys");

          // An error response is thrown as a wrapped message collector, which stops before any
          // event is published.
          if (bizResponse.hasError()) {
            throw new MessageCollectorWrapperException(bizResponse.getMessageCollector());
          }

          // Check for special situation of all/some UFVs were already on the list.
          if (bizResponse.containsMessage(InventoryPropertyKeys.MY_LIST_NOT_ADDED)) {
            FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse.getMessageCollector(), MessageLevel.WARNING, null, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
          }

          // The events carry the keys that were resolved from the tokens, including any that were
          // already on the list.
          MyListUiEvent ulcEvent = new MyListUiEvent(MyListUiEvent.EVENT_TYPE_ADDING, newUfvKeys, this);
          // Published to both the ULC and the Carina event managers so list views on either side
          // refresh.
          requestContext.getUiEventManager().publishEvent(ulcEvent);
          MyListCarinaUiEvent carinaEvent = new MyListCarinaUiEvent(MyListCarinaUiEvent.EVENT_TYPE_ADDING, newUfvKeys, this);
          FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(carinaEvent);
        }
      }
    };
    // This only triggers the prompt; the requests above run from processEnteredTokens with the
    // entered tokens.
    tokensEntryFormCommand.execute();
  }

  public int getPrimaryKeySupport() {
    return 4;
  }
}
