package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the host framework: a query result over a list of value holders. */
public class QueryResultImpl implements QueryResult {

  private final List<? extends ValueHolder> _rows;
  private final MetafieldIdList _fields;
  private final MetafieldId _primaryKeyField;

  public QueryResultImpl(List<? extends ValueHolder> inRows) {
    this(inRows, inRows.isEmpty() ? new MetafieldIdList() : inRows.get(0).getFields(),
        inRows.isEmpty() ? MetafieldId.PRIMARY_KEY : inRows.get(0).getPrimaryKeyField());
  }

  public QueryResultImpl(List<? extends ValueHolder> inRows, MetafieldIdList inFields, MetafieldId inPrimaryKeyField) {
    _rows = inRows;
    _fields = inFields;
    _primaryKeyField = inPrimaryKeyField;
  }

  public int getTotalResultCount() {
    return _rows.size();
  }

  public int getCurrentResultCount() {
    return _rows.size();
  }

  public int getFirstResult() {
    return 0;
  }

  public int getLastResult() {
    return _rows.size() - 1;
  }

  public ValueHolder getValueHolder(int inRow) {
    return _rows.get(inRow);
  }

  public Object getValue(int inRow, MetafieldId inField) {
    ValueHolder row = _rows.get(inRow);
    return inField.equals(_primaryKeyField) ? row.getEntityPrimaryKey() : row.getFieldValue(inField);
  }

  /** The columns are the query's fields, then the entity's primary key. */
  public Object getValue(int inRow, int inColumn) {
    return inColumn == _fields.getSize() ? _rows.get(inRow).getEntityPrimaryKey() : getValue(inRow, _fields.get(inColumn));
  }

  public Iterator getIterator() {
    return _rows.iterator();
  }

  public List getRetrievedResults() {
    return new ArrayList<ValueHolder>(_rows);
  }

  public MetafieldIdList getFieldList() {
    return _fields;
  }

  public MetafieldId getPrimaryKeyField() {
    return _primaryKeyField;
  }

  public int getIndexForMetafieldId(MetafieldId inField) {
    return _fields.getFields().indexOf(inField);
  }

  public String toString() {
    return _rows.toString();
  }
}
