package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a group of units, kept by the stand-in persistence. */
public class Group extends HibernatingEntity {

  private Long grpGkey;
  private String grpId;
  private String grpDescription;

  public Serializable getPrimaryKey() {
    return grpGkey;
  }

  public Long getGrpGkey() {
    return grpGkey;
  }

  public void setGrpGkey(Long inValue) {
    grpGkey = inValue;
  }

  public String getGrpId() {
    return grpId;
  }

  public void setGrpId(String inValue) {
    grpId = inValue;
  }

  public String getGrpDescription() {
    return grpDescription;
  }

  public void setGrpDescription(String inValue) {
    grpDescription = inValue;
  }

  public static Group findGroup(String inId) {
    return (Group) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Group").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("grpId"), inId)));
  }

  public static Group findGroupProxy(String inId) {
    return (Group) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Group").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("grpId"), inId)));
  }

  public static Group findOrCreateGroup(String inId) {
    Group e = (Group) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Group").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("grpId"), inId)));
    if (e == null) {
      e = new Group();
      e.setGrpId(inId);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }

  public static Group createGroup(String inId, String inDescription) {
    Group grp = new Group();
    grp.setGrpId(inId);
    grp.setGrpDescription(inDescription);
    HibernateApi.getInstance().save(grp);
    return grp;
  }
}
