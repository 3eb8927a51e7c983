package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a kind of yard bin (block, section, stack...), kept by the stand-in persistence. */
public class BinType extends HibernatingEntity {
  private Long btpGkey;
  private String btpId;

  public static BinType findBinType(String inId) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("BinType").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("btpId"), inId)));
    return list.isEmpty() ? null : (BinType) list.get(0);
  }

  @Override
  public Serializable getPrimaryKey() {
    return btpGkey;
  }

  public Long getBtpGkey() { return btpGkey; }
  public void setBtpGkey(Long inGkey) { btpGkey = inGkey; }
  public String getBtpId() { return btpId; }
  public void setBtpId(String inId) { btpId = inId; }
}
