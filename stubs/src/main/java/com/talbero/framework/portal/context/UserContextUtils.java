package com.talbero.framework.portal.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/** Stand-in for the host framework: makes user contexts, among them the system user's. */
public class UserContextUtils {

  public static UserContext createUserContext(Serializable inUserGkey, String inUserId, ScopeCoordinates inScope) {
    return new UserContext(inUserGkey, inUserId, inScope);
  }

  /** The system user at the scope of the thread's user context, or at global scope when none is bound. */
  public static UserContext getSystemUserContext() {
    UserContext current = UserContext.getThreadUserContext();
    return getSystemUserContext(current == null ? ScopeCoordinates.GLOBAL_SCOPE : current.getScopeCoordinate());
  }

  public static UserContext getSystemUserContext(ScopeCoordinates inScope) {
    return createUserContext(Long.valueOf(0L), "-system-", inScope);
  }
}
