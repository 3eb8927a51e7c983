package com.talbero.security.business.user;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.security.authorization.IPrivilege;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a security role (its privileges and users), kept by the stand-in persistence. */
public class SecRole extends HibernatingEntity {
  private Long roleGkey;
  private String roleSecName;
  private String roleDescription;
  private String roleCreator;
  private Set<String> rolePrivileges = new HashSet<String>();
  private Set roleBuserList = new HashSet();

  public void addPrivilege(IPrivilege inPrivilege) {
    rolePrivileges.add(inPrivilege.getPrivilegeId().getKey());
  }

  @Override
  public Serializable getPrimaryKey() {
    return roleGkey;
  }

  public Long getRoleGkey() { return roleGkey; }
  public void setRoleGkey(Long inGkey) { roleGkey = inGkey; }
  public String getRoleSecName() { return roleSecName; }
  public void setRoleSecName(String inName) { roleSecName = inName; }
  public String getRoleDescription() { return roleDescription; }
  public void setRoleDescription(String inDesc) { roleDescription = inDesc; }
  public String getRoleCreator() { return roleCreator; }
  public void setRoleCreator(String inCreator) { roleCreator = inCreator; }
  public Set<String> getRolePrivileges() { return rolePrivileges; }
  public void setRolePrivileges(Set<String> inPrivileges) { rolePrivileges = inPrivileges; }
  public Set getRoleBuserList() { return roleBuserList; }

  /** The users of the role; each gets the role in its own role list too. */
  public void setRoleBuserList(Set inUsers) {
    roleBuserList = inUsers;
    for (Object user : inUsers) {
      ((BaseUser) user).getBuserRoleList().add(this);
    }
  }
}
