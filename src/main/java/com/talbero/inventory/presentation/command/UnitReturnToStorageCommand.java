/*
 * Asks the user to confirm, then sends the selected unit facility visit keys in one
 * invReturnUnitsToStorage request. The request is built inside the dialog callback, so it is sent
 * only after a YES answer. The keys are read from the selection at the moment the callback runs.
 * execute returns null without using any result of the dialog.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Map;

/**
 * Returns the selected unit facility visits to storage after the user confirms.
 *
 */
@SuppressWarnings("serial")
public class UnitReturnToStorageCommand extends AbstractCustomUiCommand {


    public static String BEAN_ID = "unitReturnToStorageCommand";

    /**
     * {@inheritDoc}
     *
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public Object execute(Map<String, Object> inAttributes)  {
    	PropertyKey title = InventoryPropertyKeys.RETURN_TO_STORAGE;
    	PropertyKey prompt = InventoryPropertyKeys.PROMPT__RETURN_TO_STORAGE;

    	OptionDialog.showQuestion(prompt, title, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
            	// Any answer other than YES, including a null option, returns without a request
            	// and without any status-bar message.
            	if (!ButtonType.YES.equals(inOption))
                {
                	return;
                }
    	        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
    	        final CrudOperation crud = new CrudOperation(null, 2,
    	                "UnitFacilityVisit", null, getSourceAsArray());
    	        request.addCrudOperation(crud);
    	        // Nothing follows the request in this callback; its response is not used.
    	        CrudDelegate.executeBizRequest(request, "invReturnUnitsToStorage");
            }
        });

        return null;
    }
}
