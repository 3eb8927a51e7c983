package com.talbero.security.test;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.security.business.user.BaseUser;

/** Stand-in for the host framework's test helper: a user context for the user at the scope (there is no password store here). */
public class AuthenticationUtils {

  public static UserContext getAuthenticatedUserContext(String inUid, String inPassword, ScopeCoordinates inScope) {
    BaseUser user = BaseUser.findBaseUser(inUid);
    return new UserContext(user == null ? null : user.getBuserGkey(), inUid, inScope);
  }
}
