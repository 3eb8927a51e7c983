package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;
import org.springframework.security.ConfigAttribute;

/** Stand-in for the host framework: a privilege a user's roles may hold. */
public interface IPrivilege extends ConfigAttribute {
  PrivilegeId getPrivilegeId();

  boolean isAllowed(UserContext inUserContext);
}
