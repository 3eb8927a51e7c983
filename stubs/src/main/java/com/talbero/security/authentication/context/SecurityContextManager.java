package com.talbero.security.authentication.context;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.security.apiobj.SecuritySessionID;

/** Stand-in for the host framework: the security context of the thread's user when the session is its own; null otherwise. */
public class SecurityContextManager implements ISecurityContextManager {

  public ISecurityContext getSecureContext(SecuritySessionID inSessionId) {
    UserContext uc = ContextHelper.getThreadUserContext();
    return uc != null && uc.getSecuritySessionId() == inSessionId ? new DefaultSecureContext(uc) : null;
  }
}
