package com.talbero.framework.persistence.scope;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;

/** Stand-in for the host framework: the "entityScoper" bean: limits a query to the user's scope; the stand-in store is not scoped, so it gives a copy of the query. */
public class EntityScoper {

  public DomainQuery enhanceDomainQuery(DomainQuery inQuery, UserContext inUserContext) {
    return inQuery.createEnhanceableClone();
  }
}
