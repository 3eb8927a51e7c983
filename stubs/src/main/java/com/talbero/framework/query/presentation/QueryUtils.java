package com.talbero.framework.query.presentation;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/** Stand-in for the host framework: queries for screens, run on the stand-in store. */
public class QueryUtils {

  public static DomainQuery createDomainQuery(String inEntityName) {
    return com.talbero.framework.portal.QueryUtils.createDomainQuery(inEntityName);
  }

  /**
   * The given fields of the entity with that name and key, or null when there is none; read as the request context's user
   * (so that a field read at the user's scope, such as a setting, is the user's).
   */
  public static ValueObject retrieveValueObjectForEntity(Object inRequestContext, String inEntityName,
                                                         Serializable inPrimaryKey, MetafieldIdList inFields) {
    final DomainQuery dq = createDomainQuery(inEntityName).addDqFields(inFields).addDqPredicate(PredicateFactory.pkEq(inPrimaryKey));
    UserContext user = inRequestContext instanceof RequestContext ? ((RequestContext) inRequestContext).getUserContext() : null;
    QueryResult result = user == null ? HibernateApi.getInstance().findValuesByDomainQuery(dq)
        : new PersistenceTemplate<QueryResult>(user).throwIfError().invokeCallable(() -> HibernateApi.getInstance().findValuesByDomainQuery(dq)).getResult();
    return result.getTotalResultCount() == 0 ? null : (ValueObject) result.getValueHolder(0);
  }
}
