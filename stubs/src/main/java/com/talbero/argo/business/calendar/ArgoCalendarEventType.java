package com.talbero.argo.business.calendar;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a type of calendar event (EXEMPT_DAY, GRATIS_DAY...), kept by the stand-in persistence. */
public class ArgoCalendarEventType extends HibernatingEntity {

  private Long argocalevttypeGkey;

  public Long getArgocalevttypeGkey() {
    return argocalevttypeGkey;
  }

  public void setArgocalevttypeGkey(Long inArgocalevttypeGkey) {
    argocalevttypeGkey = inArgocalevttypeGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalevttypeGkey;
  }

  private String argocalevttypeName;

  public String getArgocalevttypeName() {
    return argocalevttypeName;
  }

  public void setArgocalevttypeName(String inValue) {
    argocalevttypeName = inValue;
  }
  public static ArgoCalendarEventType findByName(String inName) {
    return (ArgoCalendarEventType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArgoCalendarEventType")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("argocalevttypeName"), inName)));
  }

  public static ArgoCalendarEventType findOrCreateArgoCalendarEventType(String inName) {
    ArgoCalendarEventType type = findByName(inName);
    if (type == null) {
      type = new ArgoCalendarEventType();
      type.setArgocalevttypeName(inName);
      HibernateApi.getInstance().save(type);
    }
    return type;
  }
}
