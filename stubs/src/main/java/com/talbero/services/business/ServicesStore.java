package com.talbero.services.business;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: the services layer's look-ups in the stand-in persistence (entity name, then property path and value pairs). */
public class ServicesStore {

  public static List find(String inEntityName, Object... inPathsAndValues) {
    DomainQuery dq = QueryUtils.createDomainQuery(inEntityName);
    for (int i = 0; i + 1 < inPathsAndValues.length; i += 2) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf((String) inPathsAndValues[i]), inPathsAndValues[i + 1]));
    }
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  public static Object findFirst(String inEntityName, Object... inPathsAndValues) {
    List list = find(inEntityName, inPathsAndValues);
    return list.isEmpty() ? null : list.get(0);
  }

  public static Serializable keyOf(Object inEntity) {
    return ((HibernatingEntity) inEntity).getPrimaryKey();
  }

  public static LogicalEntityEnum typeOf(Object inEntity) {
    return ((LogicalEntity) inEntity).getLogicalEntityType();
  }

  public static <T> T save(T inEntity) {
    HibernateApi.getInstance().save(inEntity);
    return inEntity;
  }

  public static void delete(Object inEntity) {
    HibernateApi.getInstance().delete(inEntity);
  }
}
