package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.DomainQueryImpl;

/** Stand-in for the host framework: makes domain queries. */
public class QueryUtils {

  public static DomainQuery createDomainQuery(String inEntityName) {
    return new DomainQueryImpl(inEntityName);
  }
}
