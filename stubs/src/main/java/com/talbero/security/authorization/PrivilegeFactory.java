package com.talbero.security.authorization;

import com.talbero.framework.portal.UserContext;
import com.talbero.security.business.user.BaseUser;

/** Stand-in for the host framework: makes privileges from their ids (see BaseUser.holdsPrivilege for when one is allowed). */
public class PrivilegeFactory {

  public static IPrivilege valueOf(String inId) {
    final PrivilegeId id = new PrivilegeId(inId);
    return new IPrivilege() {
      public PrivilegeId getPrivilegeId() {
        return id;
      }

      public String getAttribute() {
        return id.getKey();
      }

      public boolean isAllowed(UserContext inUserContext) {
        return BaseUser.holdsPrivilege(inUserContext, id.getKey());
      }

      @Override
      public String toString() {
        return id.getKey();
      }
    };
  }
}
