package com.talbero.xpscache.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

/** Stand-in for the host framework: gives the next XPS pkey of an entity in a yard (the highest stored one plus one). */
public class XpsPkeyGenerator {

  public static Long generate(int inTableId, String inEntityName, MetafieldId inPkeyField, MetafieldId inYardField, Long inYardGkey) {
    return generate(inEntityName, inPkeyField, inYardField, inYardGkey);
  }

  public static Long generate(String inEntityName, MetafieldId inPkeyField, MetafieldId inYardField, Long inYardGkey) {
    long max = 0;
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(inYardField, inYardGkey)))) {
      Object pkey = ((HibernatingEntity) o).getFieldValue(inPkeyField);
      if (pkey instanceof Number) {
        max = Math.max(max, ((Number) pkey).longValue());
      }
    }
    return max + 1;
  }
}
