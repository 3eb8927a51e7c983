package com.talbero.framework.query.common.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;

import java.util.Iterator;
import java.util.List;

/** Stand-in for the host framework: the rows of a query, one value holder per entity found. */
public interface QueryResult {

  int getTotalResultCount();

  int getCurrentResultCount();

  int getFirstResult();

  int getLastResult();

  ValueHolder getValueHolder(int inRow);

  Object getValue(int inRow, MetafieldId inField);

  Object getValue(int inRow, int inColumn);

  Iterator getIterator();

  List getRetrievedResults();

  MetafieldIdList getFieldList();

  MetafieldId getPrimaryKeyField();

  int getIndexForMetafieldId(MetafieldId inField);
}
