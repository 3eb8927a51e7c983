package com.talbero.argo.business.security;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.security.business.user.BaseUser;

import java.io.Serializable;

/** Stand-in for the host framework: a user with its scope (operator/complex/facility/yard ids) and business group, kept by the stand-in persistence. */
public class ArgoUser extends BaseUser {

  private String argouserOperatorId;
  private String argouserComplexId;
  private String argouserFacilityId;
  private String argouserYardId;
  private BizGroup argouserBizGroup;

  public String getArgouserOperatorId() {
    return argouserOperatorId;
  }

  public String getArgouserComplexId() {
    return argouserComplexId;
  }

  public String getArgouserFacilityId() {
    return argouserFacilityId;
  }

  public String getArgouserYardId() {
    return argouserYardId;
  }

  public BizGroup getArgouserBizGroup() {
    return argouserBizGroup;
  }

  public void setScope(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
    argouserOperatorId = inOperatorId;
    argouserComplexId = inComplexId;
    argouserFacilityId = inFacilityId;
    argouserYardId = inYardId;
  }

  public void assignBizGroup(BizGroup inGroup) {
    argouserBizGroup = inGroup;
  }

  /** Y (or true) is active. */
  public void setBuserActive(String inActive) {
    setBuserActive(Boolean.valueOf("Y".equalsIgnoreCase(inActive) || "true".equalsIgnoreCase(inActive)));
  }

  public static ArgoUser findArgoUser(String inUid) {
    return (ArgoUser) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArgoUser")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("buserUid"), inUid)));
  }

  public static ArgoUser findByPrimaryKey(Serializable inGkey) {
    return HibernateApi.getInstance().get(ArgoUser.class, inGkey);
  }

  /** The user of that id, created (active, with the names) when there is none; the stand-in keeps no passwords. */
  public static ArgoUser findOrCreateArgoUser(String inUid, String inPassword, String inFirstName, String inLastName) {
    ArgoUser user = findArgoUser(inUid);
    if (user == null) {
      user = new ArgoUser();
      user.setBuserUid(inUid);
      user.setBuserFirstName(inFirstName);
      user.setBuserLastName(inLastName);
      user.setBuserActive(Boolean.TRUE);
      HibernateApi.getInstance().save(user);
    }
    return user;
  }
}
