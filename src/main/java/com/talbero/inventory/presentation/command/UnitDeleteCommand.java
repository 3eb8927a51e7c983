/*
 * Confirms with the user, then deletes the units that own the selected unit facility visits and
 * tells the UI models about it. execute shows a yes/no question, and its callback does the work
 * only on YES. That work converts the selected visit keys into unit keys, sends one delete
 * operation on the Unit entity through the invDeleteUnit request, and, when no severe messages
 * come back, shows the first info message and publishes events. The visit-to-unit lookup runs once
 * for the request and again when the delete event is built, each time reading the selection as it
 * is then.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Map;

/**
 * Deletes the units behind the selected unit facility visits after the user confirms.
 *
 */
@SuppressWarnings("serial")
public class UnitDeleteCommand extends AbstractBaseCommand {

	public static final String BEAN_ID = "unitDeleteCommand";
    
    
    /**
     * Asks the user to confirm the delete and, on confirmation, deletes the units.
     *
     * @param inAttributes - not used.
     * @return - always null.
     */
    @SuppressWarnings("unchecked")
	@Override
    public Object execute(Map<String, Object> inAttributes) {
    	
    	// Display a pop-up asking users to confirm delete operation
    	PropertyKey title = FrameworkPropertyKeys.LABEL_ACTION_DELETE;
    	PropertyKey prompt = FrameworkUiPropertyKeys.PROMPT__DELETE_ITEMS;
    	// Declared final so the anonymous callback below can read it.
    	final PropertyKey cancel= FrameworkUiPropertyKeys.LABEL__NOTHING_DELETED;
    	
    	// All delete work lives in this callback, which receives the button the user pressed;
    	// execute itself returns null.
    	OptionDialog.showQuestion(prompt, title, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
            	// Any answer other than YES, including a null option, leaves the data untouched
            	// and only shows the nothing-deleted status.
            	if (!ButtonType.YES.equals(inOption))
                {
                	FrameworkPresentationUtils.setStatusBarMessage(cancel);
                    return;
                }
            	final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        		// The operation targets the Unit entity with unit keys, not the visit keys the
        		// selection holds, and passes an empty FieldChanges.
        		final CrudOperation crud = new CrudOperation(null, 2,
        				"Unit", new FieldChanges(), extractUnitGkeysFromUfvGkeys());
        		request.addCrudOperation(crud);

        		final BizResponse response = CrudDelegate.executeBizRequest(request, "invDeleteUnit");
        		// A false result, meaning no severe messages were shown, is treated as success; on
        		// true the application-error messages have already been displayed and nothing else
        		// happens.
        		if(!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                        null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR))
            	{
        			// The first INFO message's key becomes the status text, so this path requires
        			// the response to carry at least one info message.
        			UserMessage um = response.getMessages(MessageLevel.INFO).get(0);
                    FrameworkPresentationUtils.setStatusBarMessage(um.getMessageKey());
                    // Models are updated only after success, so a delete that reports severe
                    // messages publishes no events.
                    updateModels();
            	}
        	}
        });
		return null;
    }
    
    /**
     * Publishes two events in order: a unit delete event keyed by the resolved unit keys, then an
     * update event on UnitFacilityVisit keyed by the selected visit keys.
     */
    private void updateModels() {
    	// Publish command response event for Carina
		CarinaEntityUIEvent deleteEvent = new CarinaEntityUIEvent(this, ArgoUserActions.INV_UNIT_DELETE, "Unit", extractUnitGkeysFromUfvGkeys());
		FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(deleteEvent);
		
		CarinaEntityUIEvent updateEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit", getSourceAsArray());
		FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(updateEvent);
    }

    /**
	 * @return the unit keys of the selected unit facility visits, in the same order
	 */
	private Serializable[] extractUnitGkeysFromUfvGkeys() {
		// Each visit key maps to the unit key at the same index, with one entity lookup per key;
		// for example, selected visits [v1, v2] yield [unit of v1, unit of v2].
		Serializable[] ufvGkeys = getSourceAsArray();
		Serializable[] unitGkeys = new Serializable[ufvGkeys.length];
		for(int i = 0; i < ufvGkeys.length; i++ ){
			Serializable unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
					ufvGkeys[i], UnitField.UFV_UNIT_GKEY);
			unitGkeys[i] = unitGkey;
		}
		return unitGkeys;
	}
}
