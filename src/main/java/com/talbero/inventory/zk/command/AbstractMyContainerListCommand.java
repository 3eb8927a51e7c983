package com.talbero.inventory.zk.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zul.Listitem;

/**
 * Shared helpers for the commands that add to or remove from the My List of unit facility visits.
 */
public class AbstractMyContainerListCommand extends AbstractNoUiCommand {
    /**
     * Retrieves the item keys from the selected list of items.
     * There will be guaranteed list of record keys, on our case long type for UnitFacilityVisits.
     *
     * @param inZTable the table component, from which the selected items are desired.
     * @return a list of UFV keys from the selected items/records/rows.
     */
    @NotNull
    protected Long[] getSelectedItemsKeysArray(ZTable inZTable) {
        // The HashSet drops duplicate keys, and the array order is not the selection order. Each
        // row value must be a Long, or the cast throws.
        Set<Long> selectedItemValues = new HashSet<Long>();
        Set selectedItems = inZTable.getSelectedItems();
        for (Object o : selectedItems) {
            selectedItemValues.add((Long) ((Listitem) o).getValue());
        }
        Long[] selectedKeys = new Long[selectedItemValues.size()];
        return selectedItemValues.toArray(selectedKeys);
    }

    /**
     * Request to the View to update its contents ...
     * there is an event manager in the view that will receive this request and will refresh this view as needed.
     * An undocked window instead asks its parent window to refresh.
     *
     * @param inIsAdding    true for add, false for delete.
     * @param inPrimaryKeys Selected row. Could be null.
     */
    protected void updateContentOfMyContainerList(boolean inIsAdding, Serializable[] inPrimaryKeys) {
        // 0 marks an add and 1 a removal in the MyListCarinaUiEvent below.
        int eventType;
        if (inIsAdding) {
            eventType = 0;
        } else {
            eventType = 1;
        }
        UserContext userContext = getRequestContext().getUserContext();
        BizRequest request = new BizRequest(userContext);
        request.setParameter("KEYS", inPrimaryKeys);
        request.setParameter("ADDING", inIsAdding);
        // The server update always runs first; only the way the view refreshes depends on docking.
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
        // The undock flag is read only from a VariformUiCommand parent; a missing attribute counts
        // as docked.
        Object undockAttrib = (getParent() != null && getParent() instanceof VariformUiCommand)? ((VariformUiCommand) getParent()).getAttribute("isUndockedWindow") : null;
        Boolean isUndockedWindow = (undockAttrib != null) ? (Boolean) undockAttrib : false;
        if (isUndockedWindow) {
            // The session queue is created if absent. In this branch, no local event is published
            // and response messages are not displayed.
            EventQueue qe = EventQueues.lookup("refreshParentWindowQueue", "session", true);
            qe.publish(new Event("refreshParentWindow", null, "UnitFacilityVisit"));
        } else if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, null)) {
            MyListCarinaUiEvent event = new MyListCarinaUiEvent(eventType, inPrimaryKeys, getParent());
            // The return value is cast to Boolean, so the server must return a Boolean or null.
            event.setIsPreening((Boolean) response.getReturnValue());
            FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(event);
        }
    }
}
