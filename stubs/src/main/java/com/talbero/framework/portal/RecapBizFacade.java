package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.RecapContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the "recapBizFacade" bean, recaps on the stand-in store. The
 * groups are the values of the query's fields; a row is those values and then the group's Long
 * count or Double sum.
 */
public class RecapBizFacade implements IRecapBizFacade {

  public List<Object[]> getRecapCounts(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inQuery,
                                       RecapContext inContext) {
    return recap(inQuery, null);
  }

  public List<Object[]> getRecapSumCounts(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inQuery,
                                          RecapContext inContext, MetafieldId inSumField) {
    return recap(inQuery, inSumField);
  }

  /** One row per group: the values of the query's fields, then the Long count or the Double sum of the field. */
  private static List<Object[]> recap(DomainQuery inQuery, MetafieldId inSumField) {
    MetafieldIdList fields = inQuery.getDqFields();
    int n = fields.getSize();
    Map<List<Object>, Object[]> rows = new LinkedHashMap<List<Object>, Object[]>();
    for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(inQuery)) {
      Object[] row = new Object[n + 1];
      for (int i = 0; i < n; i++) {
        row[i] = HibernatingEntity.readField(entity, fields.get(i));
      }
      List<Object> key = Arrays.asList(row).subList(0, n);
      Object[] found = rows.get(key);
      if (found == null) {
        row[n] = inSumField == null ? (Object) Long.valueOf(0) : Double.valueOf(0);
        rows.put(key, row);
        found = row;
      }
      if (inSumField == null) {
        found[n] = (Long) found[n] + 1;
      } else {
        Object value = HibernatingEntity.readField(entity, inSumField);
        if (value instanceof Number) {
          found[n] = (Double) found[n] + ((Number) value).doubleValue();
        }
      }
    }
    return new ArrayList<Object[]>(rows.values());
  }
}
