package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;
import com.talbero.security.authorization.securable.ISecurableObject;
import org.springframework.security.ConfigAttributeDefinition;

/** Stand-in for the host framework: decides whether a user may use a secured object (bean "roleDecisionManager"). */
public interface IDecisionManager {
  boolean isAllowed(UserContext inUserContext, ISecurableObject inObject);

  boolean isAllowed(UserContext inUserContext, ISecurableObject inObject, ConfigAttributeDefinition inAttributes);
}
