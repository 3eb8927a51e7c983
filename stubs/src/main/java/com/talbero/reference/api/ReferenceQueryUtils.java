package com.talbero.reference.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

/** Stand-in for the host framework: queries over the reference data. */
public class ReferenceQueryUtils {

  /** The states of the country (by country code), with the given fields. */
  public static DomainQuery statesForCountry(String inCountryCode, MetafieldId[] inFields) {
    DomainQuery dq = QueryUtils.createDomainQuery("RefState")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stateCntry.cntryCode"), inCountryCode));
    for (MetafieldId field : inFields) {
      dq.addDqField(field);
    }
    return dq;
  }
}
