/*
 * Lets inspector controllers gate a variform on the user's view permission: the variform id is
 * wrapped as a securable VIEW action and checked against the current user context by the role
 * decision manager bean.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;

public interface ISecurableInspectionHelper {

    default Boolean isInspectionSecurable(String inVariformId) {
        ISecurableObject securedObject = SecurableActionElement.valueOf(FrameworkUserActions.VIEW, inVariformId);
        return ISecurableInspectionHelper.getDecisionManager().isAllowed(FrameworkPresentationUtils.getUserContext(), securedObject);
    }

    /**
     * The bean is fetched from the application context on every call rather than held in a field.
     */
    static IDecisionManager getDecisionManager() {
        return (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
    }
}
