package com.talbero.framework.query.presentation;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/** Stand-in for the host framework: queries for screens, run on the stand-in store. */
public class QueryUtils {

  public static DomainQuery createDomainQuery(String inEntityName) {
    return com.talbero.framework.portal.QueryUtils.createDomainQuery(inEntityName);
  }

  /** The given fields of the entity with that name and key, or null when there is none; the request context is not needed here. */
  public static ValueObject retrieveValueObjectForEntity(Object inRequestContext, String inEntityName,
                                                         Serializable inPrimaryKey, MetafieldIdList inFields) {
    DomainQuery dq = createDomainQuery(inEntityName).addDqFields(inFields).addDqPredicate(PredicateFactory.pkEq(inPrimaryKey));
    QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    return result.getTotalResultCount() == 0 ? null : (ValueObject) result.getValueHolder(0);
  }
}
