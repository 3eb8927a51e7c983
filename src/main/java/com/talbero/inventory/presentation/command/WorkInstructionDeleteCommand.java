/*
 * Deletes the work instructions selected as the command's source after a yes/no confirmation. On
 * yes, it sends one delete crud operation covering all keys through the invDeleteWi request. It
 * publishes a delete UI event only when displayMessagesIfNeeded returns false; any other answer
 * sets a nothing-deleted status message. An empty selection shows no dialog and does nothing.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.Map;

/**
 * Command for deleting Work Instructions, asking the user for confirmation first.
 */
public class WorkInstructionDeleteCommand extends AbstractCustomUiCommand {

	public static final String BEAN_ID = "wiDeleteCommand";

	public Object execute(Map<String, Object> inAttributes) {

		// source is final so the callback, which runs once the user answers, deletes exactly this
		// selection.
		final Serializable[] source = getSourceAsArray();
		if (source.length > 0) {
			PropertyKey title = FrameworkPropertyKeys.LABEL_ACTION_DELETE;
			PropertyKey prompt = FrameworkUiPropertyKeys.PROMPT__DELETE_ITEMS;
			final PropertyKey cancel = FrameworkUiPropertyKeys.LABEL__NOTHING_DELETED;

			OptionDialog.showQuestion(prompt, title, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
				protected void safeExecute(ButtonType inOption) {
					// Any answer other than YES, including a null option, is treated as a cancel.
					if (!ButtonType.YES.equals(inOption)) {
						FrameworkPresentationUtils.setStatusBarMessage(cancel);
					} else {
						BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
						// 3 is the delete operation
						CrudOperation crud = new CrudOperation(null, 3, "WorkInstruction", null, source);
						request.addCrudOperation(crud);
						BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invDeleteWi");
						// The model event is skipped whenever messages for the response were
						// displayed, so views are not told of a delete the response reported on.
						if (!(FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE,
								FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
								FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR))) {
							updateModel(source);
						}
					}

				}
			});
		}
		return null;
	}

	/**
	 * Publishes the delete event with this command as its source and the entity name
	 * WorkInstruction, matching the entity of the crud operation.
	 */
	private void updateModel(Serializable[] inPrimaryKeys) {
		CarinaEntityUIEvent uiEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, "WorkInstruction",
				inPrimaryKeys);
		FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(uiEvent);
	}
}
