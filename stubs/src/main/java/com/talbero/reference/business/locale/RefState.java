package com.talbero.reference.business.locale;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a state of a country in the reference data, kept by the stand-in persistence. */
public class RefState extends HibernatingEntity {
  private Long stateGkey;
  private String stateCode;
  private String stateName;
  private RefCountry stateCntry;

  public static RefState findState(String inCountryCode, String inStateCode) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("RefState").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stateCode"), inStateCode))
            .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stateCntry.cntryCode"), inCountryCode)));
    return list.isEmpty() ? null : (RefState) list.get(0);
  }

  @Override
  public Serializable getPrimaryKey() {
    return stateGkey;
  }

  public Long getStateGkey() { return stateGkey; }
  public void setStateGkey(Long inGkey) { stateGkey = inGkey; }
  public String getStateCode() { return stateCode; }
  public void setStateCode(String inCode) { stateCode = inCode; }
  public String getStateName() { return stateName; }
  public void setStateName(String inName) { stateName = inName; }
  public RefCountry getStateCntry() { return stateCntry; }
  public void setStateCntry(RefCountry inCountry) { stateCntry = inCountry; }
}
