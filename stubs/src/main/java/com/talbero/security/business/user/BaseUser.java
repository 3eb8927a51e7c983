package com.talbero.security.business.user;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the host framework: a user, kept by the stand-in persistence, with the roles that give it privileges. */
public class BaseUser extends HibernatingEntity {
  private Long buserGkey;
  private String buserUid;
  private String buserFirstName;
  private String buserLastName;
  private String buserEMail;
  private Boolean buserActive = Boolean.TRUE;
  private Set<SecRole> buserRoleList = new HashSet<SecRole>();

  public static BaseUser findBaseUser(String inUid) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("BaseUser").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("buserUid"), inUid)));
    return list.isEmpty() ? null : (BaseUser) list.get(0);
  }

  /** A user with roles holds the privileges of its roles; a user unknown here or without roles is not restricted. */
  public static boolean holdsPrivilege(UserContext inUserContext, String inPrivilegeId) {
    BaseUser user = inUserContext == null ? null : findBaseUser(inUserContext.getUserId());
    if (user == null || user.buserRoleList.isEmpty()) {
      return true;
    }
    for (SecRole role : user.buserRoleList) {
      if (role.getRolePrivileges().contains(inPrivilegeId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Serializable getPrimaryKey() {
    return buserGkey;
  }

  public Long getBuserGkey() { return buserGkey; }
  public void setBuserGkey(Long inGkey) { buserGkey = inGkey; }
  public String getBuserUid() { return buserUid; }
  public void setBuserUid(String inUid) { buserUid = inUid; }
  public String getBuserFirstName() { return buserFirstName; }
  public void setBuserFirstName(String inName) { buserFirstName = inName; }
  public String getBuserLastName() { return buserLastName; }
  public void setBuserLastName(String inName) { buserLastName = inName; }
  public String getBuserEMail() { return buserEMail; }
  public void setBuserEMail(String inEMail) { buserEMail = inEMail; }
  public Boolean getBuserActive() { return buserActive; }
  public void setBuserActive(Boolean inActive) { buserActive = inActive; }
  public Set<SecRole> getBuserRoleList() { return buserRoleList; }
  public void setBuserRoleList(Set inRoles) { buserRoleList = inRoles; }
}
