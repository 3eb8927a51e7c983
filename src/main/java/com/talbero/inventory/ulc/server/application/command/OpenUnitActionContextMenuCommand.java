/*
 * A command whose execute ignores its arguments and returns null, alongside a private check of
 * whether a user action may run on a set of unit facility visit keys. That check passes only if
 * the action first clears the framework's security grant and then the decision manager's
 * per-instance rule.
 */
package com.talbero.inventory.ulc.server.application.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.business.entity.DefaultInstanceBasedSecurable;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OpenUnitActionContextMenuCommand extends AbstractBaseCommand {
    private ULCWindow _parentWindow;

    public Object execute(@Nullable Map<String, Object> inArguments) {
        return null;
    }

    /**
     * Short-circuits: when the framework grant fails, the decision manager is never consulted and
     * the result is false.
     */
    private static boolean isActionPermitted(IDecisionManager inDecisionManager, UserContext inUserContext, UserAction inAction, Serializable[] inUfvGkeys) {
        boolean isGranted = ControllerHelper.isGrantedBySecurity(inAction, null);
        if (!isGranted) {
            return false;
        }
        // The securable carries the entity name "UnitFacilityVisit", the given keys and the action
        // element, so the rule can tell one set of visits from another rather than judging the
        // action alone.
        boolean isAllowed = inDecisionManager.isAllowed(
                inUserContext,
                new DefaultInstanceBasedSecurable("UnitFacilityVisit",
                        inUfvGkeys,
                        SecurableActionElement.valueOf(inAction, null)),
                null);
        return isAllowed;
    }
}
