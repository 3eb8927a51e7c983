package com.talbero.security.authentication.context;

import com.talbero.framework.portal.UserContext;
import org.springframework.security.Authentication;

/** Stand-in for the host framework: a user's security context, carrying its user context. */
public class DefaultSecureContext implements ISecurityContext {
  private final UserContext _userContext;
  private Authentication _authentication;

  public DefaultSecureContext(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public UserContext getUserContext() {
    return _userContext;
  }

  public Authentication getAuthentication() {
    return _authentication;
  }

  public void setAuthentication(Authentication inAuthentication) {
    _authentication = inAuthentication;
  }
}
