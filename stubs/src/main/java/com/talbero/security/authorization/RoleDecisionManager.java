package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;
import com.talbero.security.authorization.securable.ISecurableObject;
import org.springframework.security.ConfigAttributeDefinition;

import java.util.Iterator;

/** Stand-in for the host framework: allows a secured object when the user holds every privilege it is given with (no privileges given: allowed). */
public class RoleDecisionManager implements IDecisionManager {

  public boolean isAllowed(UserContext inUserContext, ISecurableObject inObject) {
    return true;
  }

  public boolean isAllowed(UserContext inUserContext, ISecurableObject inObject, ConfigAttributeDefinition inAttributes) {
    if (inAttributes != null) {
      for (Iterator it = inAttributes.getConfigAttributes().iterator(); it.hasNext();) {
        Object attribute = it.next();
        if (attribute instanceof IPrivilege && !((IPrivilege) attribute).isAllowed(inUserContext)) {
          return false;
        }
      }
    }
    return true;
  }
}
