package com.talbero.argo.business.calendar;

import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a calendar (storage or power) of exempt and gratis days, kept by the stand-in persistence. */
public class ArgoCalendar extends HibernatingEntity {

  private Long argocalGkey;
  private String argocalId;
  private String argocalDescription;
  private CalendarTypeEnum argocalCalendarType;
  private Boolean argocalIsDefaultCalendar = Boolean.FALSE;

  public Long getArgocalGkey() {
    return argocalGkey;
  }

  public void setArgocalGkey(Long inArgocalGkey) {
    argocalGkey = inArgocalGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalGkey;
  }

  public String getArgocalId() {
    return argocalId;
  }

  public void setArgocalId(String inValue) {
    argocalId = inValue;
  }

  public String getArgocalDescription() {
    return argocalDescription;
  }

  public void setArgocalDescription(String inValue) {
    argocalDescription = inValue;
  }

  public CalendarTypeEnum getArgocalCalendarType() {
    return argocalCalendarType;
  }

  public void setArgocalCalendarType(CalendarTypeEnum inValue) {
    argocalCalendarType = inValue;
  }

  public Boolean getArgocalIsDefaultCalendar() {
    return argocalIsDefaultCalendar;
  }

  public void setArgocalIsDefaultCalendar(Boolean inValue) {
    argocalIsDefaultCalendar = inValue;
  }

  public static ArgoCalendar findCalendar(String inId) {
    return (ArgoCalendar) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArgoCalendar")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("argocalId"), inId)));
  }

  public static ArgoCalendar findOrCreateCalendar(CalendarTypeEnum inType, String inId, String inDescription, boolean inIsDefault) {
    ArgoCalendar cal = findCalendar(inId);
    if (cal == null) {
      cal = new ArgoCalendar();
      cal.setArgocalId(inId);
      cal.setArgocalDescription(inDescription);
      cal.setArgocalCalendarType(inType);
      cal.setArgocalIsDefaultCalendar(inIsDefault);
      HibernateApi.getInstance().save(cal);
    }
    return cal;
  }

  /** The default calendar of the type, or null when there is none. */
  public static ArgoCalendar findDefaultCalendar(CalendarTypeEnum inType) {
    DomainQuery dq = QueryUtils.createDomainQuery("ArgoCalendar")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("argocalCalendarType"), inType))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("argocalIsDefaultCalendar"), Boolean.TRUE));
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    return list.isEmpty() ? null : (ArgoCalendar) list.get(0);
  }

  /** The default calendar of the type, created (id DEFAULT_type) when there is none. */
  public static ArgoCalendar findOrCreateDefaultCalendar(CalendarTypeEnum inType) {
    ArgoCalendar cal = findDefaultCalendar(inType);
    return cal != null ? cal : findOrCreateCalendar(inType, "DEFAULT_" + inType.getKey(), inType.getKey(), true);
  }
}
