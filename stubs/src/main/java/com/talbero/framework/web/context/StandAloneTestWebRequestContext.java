package com.talbero.framework.web.context;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: a web request context for tests, for the named user. */
public class StandAloneTestWebRequestContext extends WebRequestContext {

  public StandAloneTestWebRequestContext(String inUserId) {
    setUserContext(new UserContext(null, inUserId));
  }
}
