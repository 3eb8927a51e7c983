/*
 * Picks the mobile action for a yard inspection request from one map keyed by source button id,
 * variform id or page id, tried in that order with the first hit winning. getAction returns null
 * until setWorkFlow supplies the map.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class InventoryMobileYardInspectionWorkFlow implements IMobleActionsWorkFlow {

    public static final String BEAN_ID = "invYardInspectionWorkFlow";

    private Map<String, IMobileAction> _workFlow;

    @Nullable
    public IMobileAction getAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                   Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        if (_workFlow == null) {
            return null;
        }

        // The button id is tried first, so a button mapped here overrides every variform and page
        // mapping.
        IMobileAction action = _workFlow.get(inSrcButtonId);
        if (action != null) {
            return action;
        }

        // look up an action for each variform in the list
        for (Iterator itr = inVariformList.iterator(); itr.hasNext(); ) {
            // Variforms are tried in list order, so the first one that is mapped wins; the list
            // must not be null because it is iterated.
            String variformId = (String) itr.next();
            action = _workFlow.get(variformId);
            if (action != null) {
                return action;
            }
        }

        // Back on MYI002, with no button or variform mapping, returns null without trying the page
        // or logging a warning.
        if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) &&
                inVariformList.contains("MYI002")) {
            return null;    // back from MYI002 has no action
        }

        // Last resort is the page id; if that also misses, a warning is logged and null is
        // returned.
        action = _workFlow.get(inPageId);
        if (action != null) {
            return action;
        }
        LOGGER.warn("Action is null for pageId <" + inPageId + ">, srcButtonId <" + inSrcButtonId + ">");
        return action;
    }

    public void setWorkFlow(Map<String, IMobileAction> inWorkFlow) {
        _workFlow = inWorkFlow;
    }

    private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInspectionWorkFlow.class);
}
