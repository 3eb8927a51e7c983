package com.talbero.extension.handler;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: what an extension handler is called with (the caller's user context and the subclass's values). */
public abstract class AbstractExtensionContext {
  private final UserContext _userContext;

  protected AbstractExtensionContext(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public UserContext getUserContext() {
    return _userContext;
  }

  public String getBriefDescription() {
    return getClass().getSimpleName();
  }
}
