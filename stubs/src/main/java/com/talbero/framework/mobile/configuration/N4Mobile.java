package com.talbero.framework.mobile.configuration;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Stand-in for the host framework: the mobile application's access to queries, entity values and lists of values (no variform definitions here). */
public class N4Mobile {
  private static final N4Mobile INSTANCE = new N4Mobile();

  public static N4Mobile getInstance() {
    return INSTANCE;
  }

  /** The thread's request context when it is a web one, else a new web request context. */
  public WebRequestContext getRequestContext() {
    RequestContext context = PresentationContextUtils.getRequestContext();
    return context instanceof WebRequestContext ? (WebRequestContext) context : new WebRequestContext();
  }

  public QueryResult processQuery(DomainQuery inQuery) {
    return HibernateApi.getInstance().findValuesByDomainQuery(inQuery);
  }

  /** The first row of the query, or an empty value holder when there is none. */
  public ValueObject getEntityFieldValues(String inEntityName, DomainQuery inQuery) {
    QueryResult qr = processQuery(inQuery);
    return qr.getTotalResultCount() == 0 ? new ValueObject(inEntityName) : (ValueObject) qr.getValueHolder(0);
  }

  public ValueObject getEntityFieldValues(String inEntityName, Serializable inGkey, MetafieldIdList inFields, boolean inQualified) {
    return QueryUtils.retrieveValueObjectForEntity(getRequestContext(), inEntityName, inGkey, inFields);
  }

  /** The entries of the list of values of the key, as the mobile page manager gives them for the request. */
  public Collection<LovValue> getLovValues(String inLovKey, String inFieldId) {
    return ((JSFManager) Roastery.getBean("JSFManager")).getLovValues(getRequestContext(), inLovKey, inFieldId);
  }

  public Map<MetafieldId, Object> getMetafieldMap(String inVariformId) {
    return Collections.emptyMap();
  }
}
