/*
 * Adds units to the user's list from free text typed into a form. The text is split into equipment
 * ids, which invFindUfvKeysForEqIds turns into unit facility visit keys. Those keys are sent to
 * invUpdateMyListUfvKeys. Unless that call reports severe messages, an adding event carrying the
 * keys is published to the UI event manager.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Adds units to my list.
 */
public class PromptForAdditionsToMyListCommand extends SubmitFormCommand
{

	@NotNull
	@Override
	public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges)
	{

		// The one-element array stays null when the field is absent or the text is empty, so
		// submit then returns null.
		final BizResponse[] response = new BizResponse[1];
		if (inOutFieldChanges.hasFieldChange(InventoryGuiMetafield.UNIT_MY_LIST_ID_LIST))
		{
			String enteredText = (String) inOutFieldChanges.getFieldChange(InventoryGuiMetafield.UNIT_MY_LIST_ID_LIST).getNewValue();
			if (StringUtils.isNotEmpty(enteredText))
			{
				// Ids are upper-cased and split on each single space, comma, tab, carriage return
				// or newline, so adjacent separators yield empty tokens; for example, "abc, def"
				// gives ABC, an empty string and DEF.
				String[] tokens = enteredText.trim().toUpperCase().split("[ ,\t\r\n]");
				response[0] = processEnteredTokens(tokens);
			}
		}
		return response[0];
	}

	private BizResponse processEnteredTokens(final String...inTokens)
	{
		final UserContext userContext = FrameworkPresentationUtils.getUserContext();
		BizRequest request = new BizRequest(userContext);
		request.setParameter(UnitField.UNIT_ID.getFieldId(), inTokens);
		BizResponse response = CrudDelegate.executeBizRequest(request,
				"invFindUfvKeysForEqIds");
		Serializable[] ufvGkeys = (Serializable[]) response.getReturnValue();
		// When no ids match, nothing is added and the lookup response is returned as is.
		if (ufvGkeys.length > 0)
		{
			request = new BizRequest(userContext);
			request.setParameter("KEYS", ufvGkeys);
			request.setParameter("ADDING", Boolean.TRUE);
			response = CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
			if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, null))
			{
				final MyListCarinaUiEvent event = new MyListCarinaUiEvent(
						MyListCarinaUiEvent.EVENT_TYPE_ADDING,
						ufvGkeys, getAttribute("parent"));
				// The update call's return value is read as a Boolean and becomes the event's
				// preening flag.
				event.setIsPreening((Boolean) response.getReturnValue());
				FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(event);
			}
			// Ids that were not added get their own warning dialog, whether or not the
			// severe-message check above passed.
			if (response.containsMessage(InventoryPropertyKeys.MY_LIST_NOT_ADDED))
			{
				FrameworkPresentationUtils.displayMessagesIfNeeded(
						response.getMessageCollector(), MessageLevel.WARNING,
						null, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
			}
		}
		return response;
	}

}
