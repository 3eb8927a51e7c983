package com.talbero.framework.query.business;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.query.common.impl.KeyValuesWhere;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a saved query (display fields, orderings, where clause), kept by the stand-in persistence. */
public class SimpleSavedQuery extends HibernatingEntity {

  private Long _queryGkey;
  private MetafieldIdList _metafieldIds = new MetafieldIdList();
  private List<Ordering> _orderings = new ArrayList<Ordering>();
  private Object _whereClause = new KeyValuesWhere(new com.talbero.framework.portal.KeyValuePair[0]);

  public Serializable getPrimaryKey() {
    return _queryGkey;
  }

  public Long getQueryGkey() {
    return _queryGkey;
  }

  public void setQueryGkey(Long inQueryGkey) {
    _queryGkey = inQueryGkey;
  }

  public MetafieldIdList getMetafieldIds() {
    return _metafieldIds;
  }

  public void setMetafieldIds(MetafieldIdList inMetafieldIds) {
    _metafieldIds = inMetafieldIds;
  }

  public List<Ordering> getOrderings() {
    return _orderings;
  }

  public void setOrderings(List<Ordering> inOrderings) {
    _orderings = inOrderings;
  }

  public Object getWhereClause() {
    return _whereClause;
  }

  public void setWhereClause(Object inWhereClause) {
    _whereClause = inWhereClause;
  }
}
