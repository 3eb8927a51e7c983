package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** Stand-in for the host framework: a query result over rows gathered by the caller. */
public class ArrayBackedQueryResult extends QueryResultImpl {

  public ArrayBackedQueryResult(String inEntityName, MetafieldId inPrimaryKeyField, MetafieldIdList inFields,
                                List<ValueHolder> inRows, int inTotalCount, QueryResult inSource) {
    super(inRows, inFields == null ? new MetafieldIdList() : inFields, inPrimaryKeyField);
  }
}
