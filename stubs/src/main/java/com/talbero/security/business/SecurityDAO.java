package com.talbero.security.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.security.business.user.BaseUser;
import com.talbero.security.business.user.SecRole;

/** Stand-in for the host framework: loads users and roles from the stand-in persistence (bean "securityDAO"). */
public class SecurityDAO {

  public BaseUser loadBuser(Long inGkey) {
    return HibernateApi.getInstance().load(BaseUser.class, inGkey);
  }

  public SecRole loadSecRole(Long inGkey) {
    return HibernateApi.getInstance().load(SecRole.class, inGkey);
  }
}
