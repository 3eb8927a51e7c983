package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: one name of a bin name table with its logical position, kept by the stand-in persistence. */
public class BinName extends HibernatingEntity {
  private Long bnGkey;
  private Long bnTableGkey;
  private String bnName;
  private Long bnPosition;

  /** The logical position of the name in the table, or null when the table has no such name. */
  public static Long findPositionFromBinNameAndTable(String inName, Long inTableGkey) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("BinName").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bnName"), inName))
            .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bnTableGkey"), inTableGkey)));
    return list.isEmpty() ? null : ((BinName) list.get(0)).bnPosition;
  }

  @Override
  public Serializable getPrimaryKey() {
    return bnGkey;
  }

  public Long getBnGkey() { return bnGkey; }
  public void setBnGkey(Long inGkey) { bnGkey = inGkey; }
  public Long getBnTableGkey() { return bnTableGkey; }
  public void setBnTableGkey(Long inGkey) { bnTableGkey = inGkey; }
  public String getBnName() { return bnName; }
  public void setBnName(String inName) { bnName = inName; }
  public Long getBnPosition() { return bnPosition; }
  public void setBnPosition(Long inPosition) { bnPosition = inPosition; }
}
