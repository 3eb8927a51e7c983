/*
 * Adds the selected unit facility visit keys to the user's my list, or removes them, depending on
 * a flag given at construction. execute sends the keys and the flag in one invUpdateMyListUfvKeys
 * request. When no severe messages are shown, it publishes a my-list event whose preening flag
 * comes from the response's return value. After a removal the command's source is cleared, whether
 * or not the request succeeded.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;

import java.util.Map;

@SuppressWarnings("serial")
public class UpdateContentsOfMyListCommand extends AbstractNoUiCommand {

    /**
     * Set with Boolean.valueOf, so only the text true, in any letter case, means adding; any other
     * string, including null, means removing.
     */
    private Boolean _isAddingToMyList; 

    public UpdateContentsOfMyListCommand(String inIsAdding) {
        this._isAddingToMyList = Boolean.valueOf(inIsAdding);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(Map<String, Object> inAttributes) {
        final int eventType;
        if (_isAddingToMyList) {
            eventType = MyListCarinaUiEvent.EVENT_TYPE_ADDING;
        } else {
            eventType = MyListCarinaUiEvent.EVENT_TYPE_REMOVING;
        }
        // The user context comes from this command's request context, which must be non-null here.
        final RequestContext requestContext = this.getRequestContext();
        final UserContext userContext = requestContext.getUserContext();

        final BizRequest request = new BizRequest(userContext);
        request.setParameter("KEYS", getSourceAsArray());
        request.setParameter("ADDING", _isAddingToMyList);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");

        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                                            null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR))
        {
            // getSourceAsArray is read again here, before the source is cleared further down.
            MyListCarinaUiEvent event = new MyListCarinaUiEvent(eventType, getSourceAsArray(), getParent());
            // The return value is cast to Boolean, so the request must return a Boolean or null.
            event.setIsPreening((Boolean)response.getReturnValue());
            FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(event);
        }

        // On removal the source is set to null, even when severe messages were shown.
        if (eventType == MyListCarinaUiEvent.EVENT_TYPE_REMOVING) {
            this.setSource(null);
        }
        
        return null;
        
    }
}
