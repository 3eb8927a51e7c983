package com.talbero.argo.portal.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

/** Stand-in for the host framework: makes argo user contexts (bean "userContextProvider"). */
public class ArgoUserContextProvider {

    public UserContext createUserContext(Long inUserGkey, String inUserId, ScopeCoordinates inScope) {
        return new ArgoUserContext(inUserGkey, inUserId, inScope);
    }
}
