/*
 * Sends the selected unit facility visit keys to the server in one invExtractEvents request, with
 * no confirmation dialog. When severe messages come back they are displayed with the
 * update-failure and application-error keys, and the response is returned. Otherwise execute
 * returns null.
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

/**
 * Extracts events for the selected unit facility visits.
 *
 */
@SuppressWarnings("serial")
public class UnitEventsExtractCommand extends AbstractNoUiCommand
{
    public static final String BEAN_ID = "unitEventsExtractCommand";

    @SuppressWarnings("unchecked")
	@Override
    public Object execute(@Nullable Map<String, Object> inArguments)
    {
        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        final CrudOperation crud = new CrudOperation(null, 2,
                "UnitFacilityVisit", null, getSourceAsArray());
        request.addCrudOperation(crud);

        final BizResponse response = CrudDelegate.executeBizRequest(request, "invExtractEvents");
        if (FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR))
        {
            // Returning the response only when severe messages were shown lets a caller tell
            // failure (non-null) from success (null).
            return response;
        }
        return null;
    }

}
