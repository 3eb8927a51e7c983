/*
 * Sends the selected unit facility visit keys in one invResurrectUnit request, with no
 * confirmation dialog. It shows any severe messages from the response and returns null whatever
 * the outcome.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.util.message.MessageLevel;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class UnitResurrectCommand extends AbstractNoUiCommand {
    public static final String BEAN_ID = "unitResurrectCommand";

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(@Nullable Map<String, Object> inArguments)
    {
        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        final CrudOperation crud = new CrudOperation(null, 2,
                "UnitFacilityVisit", null, getSourceAsArray());
        request.addCrudOperation(crud);
        final BizResponse response = CrudDelegate.executeBizRequest(request, "invResurrectUnit");
        // Display any severe messages to the user.
        FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        // The caller gets null even when the request fails; the user learns of a failure only
        // through the messages displayed above.
        return null;
    }
}
