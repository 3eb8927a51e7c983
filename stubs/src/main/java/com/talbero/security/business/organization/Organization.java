package com.talbero.security.business.organization;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: an organization users belong to, kept by the stand-in persistence. */
public class Organization extends HibernatingEntity {
  private Long orgGkey;
  private String orgId;
  private String orgName;
  private String orgType;

  public static Organization findOrCreateOrganization(String inId, String inName, String inType) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("Organization").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("orgId"), inId)));
    if (!list.isEmpty()) {
      return (Organization) list.get(0);
    }
    Organization org = new Organization();
    org.orgId = inId;
    org.orgName = inName;
    org.orgType = inType;
    HibernateApi.getInstance().save(org);
    return org;
  }

  @Override
  public Serializable getPrimaryKey() {
    return orgGkey;
  }

  public Long getOrgGkey() { return orgGkey; }
  public void setOrgGkey(Long inGkey) { orgGkey = inGkey; }
  public String getOrgId() { return orgId; }
  public String getOrgName() { return orgName; }
  public String getOrgType() { return orgType; }
}
