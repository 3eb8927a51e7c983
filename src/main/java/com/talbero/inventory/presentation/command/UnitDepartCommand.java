package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.Map;

/**
 * Departs the selected unit facility visits after the user confirms.
 *
 */
@SuppressWarnings("serial")
public class UnitDepartCommand extends AbstractCustomUiCommand
{
    public static final String BEAN_ID = "unitDepartCommand";

    /**
     * Asks the user to confirm the depart and, on confirmation, departs the units.
     *
     * @param inAttributes - not used.
     * @return - always null.
     */
    @SuppressWarnings("unchecked")
	@Override
    public Object execute(Map<String, Object> inAttributes) {

    	PropertyKey title = InventoryPropertyKeys.UNIT_DEPART;
    	PropertyKey prompt = InventoryPropertyKeys.PROMPT__DEPART_ITEMS;
    	final PropertyKey cancel= InventoryPropertyKeys.LABEL__NOTHING_DEPARTED;

    	// The depart work runs in the callback. execute returns null whatever the user chooses.
    	OptionDialog.showQuestion(prompt, title, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
            	// Any answer other than YES, null included, only shows the nothing-departed status
            	// and sends nothing.
            	if (!ButtonType.YES.equals(inOption))
                {
                	FrameworkPresentationUtils.setStatusBarMessage(cancel);
                    return;
                }
                final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                // Unlike delete, the operation targets the selected visit keys directly and
                // carries no field changes.
                final CrudOperation crud = new CrudOperation(null, 2,
                        "UnitFacilityVisit", null, getSourceAsArray());
                request.addCrudOperation(crud);

                final BizResponse response = CrudDelegate.executeBizRequest(request, "invDepartUnit");
                // On failure, the server messages go to a dialog and the status shows the update
                // failure. The method returns before any model event is published, so views are
                // not told of a change.
                if (response.hasRequestFailed()) {
                    PropertyKey updateFailedMessage = FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE;
                    MessageDialog.showMessageDialog(response, updateFailedMessage, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                    FrameworkPresentationUtils.setStatusBarMessage( updateFailedMessage );
                    return;
                }

                // Publish command response event for Carina
                updateModels(response, "UnitFacilityVisit", getSourceAsArray(), new FieldChanges());

                // The success status is set only after the update event has been published.
                PropertyKey updateSuccessfulMessage = FrameworkUiPropertyKeys.LABEL__UPDATE_SUCCESSFUL;
                FrameworkPresentationUtils.setStatusBarMessage( updateSuccessfulMessage );
            }
        });
		return null;
    }

    /**
     * Updates the front end models by publishing an update event for the given entity keys.
     *
     * @param inBizResponse - response that was returned back from the server.
     * @param inEntityName - name of the entity that has been updated on the backend.
     * @param inUpdatedKeys - keys of the updated entities.
     * @param inChanges - the changes that were made to each entity.
     */
    protected void updateModels(BizResponse inBizResponse, String inEntityName, Serializable[] inUpdatedKeys, FieldChanges inChanges) {
    	// Publish command response event for Carina
        CarinaEntityUIEvent entityEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, inEntityName, inUpdatedKeys);
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
    }
}
