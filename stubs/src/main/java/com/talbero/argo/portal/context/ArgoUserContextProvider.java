package com.talbero.argo.portal.context;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;
import org.springframework.beans.factory.BeanFactory;

import java.io.Serializable;

/** Stand-in for the host framework: makes argo user contexts (bean "userContextProvider"). */
public class ArgoUserContextProvider {

    public UserContext createUserContext(Long inUserGkey, String inUserId, ScopeCoordinates inScope) {
        return new ArgoUserContext(inUserGkey, inUserId, inScope);
    }

    public UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeGkey, BeanFactory inBeanFactory) {
        return ContextHelper.getSystemUserContextForScope(inScope, inScopeGkey);
    }
}
