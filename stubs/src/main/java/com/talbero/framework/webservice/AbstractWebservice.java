package com.talbero.framework.webservice;

import com.talbero.framework.portal.UserContext;

/**
 * Stand-in for the host framework: base of the web-service endpoints: the user context of the
 * call is the one bound to the serving thread, else the one the server gave the endpoint.
 */
public abstract class AbstractWebservice {

  private UserContext _userContext;

  public UserContext getUserContext() {
    UserContext bound = UserContext.getThreadUserContext();
    return bound != null ? bound : _userContext;
  }

  public void setUserContext(UserContext inUserContext) {
    _userContext = inUserContext;
  }
}
