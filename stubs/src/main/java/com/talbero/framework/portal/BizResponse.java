package com.talbero.framework.portal;

import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the answer to a BizRequest: its messages, query result, value object, return value and crud results. */
public class BizResponse extends MessageCollector implements Serializable {

  private QueryResult _queryResult;
  private ValueObject _result;
  private Serializable _returnValue;
  private final List<CrudResult> _crudResults = new ArrayList<CrudResult>();
  private final Map<String, Object> _attributes = new HashMap<String, Object>();

  public MessageCollector getMessageCollector() {
    return this;
  }

  public int getMessageCount(MessageLevel inLevel) {
    return getMessages(inLevel).size();
  }

  public boolean hasRequestFailed() {
    return hasError();
  }

  /** 0 when the request succeeded, 1 when it failed. */
  public int getStatus() {
    return hasError() ? 1 : 0;
  }

  /** The query result, or else the handler's value object as a one-row result (as a finder API answers). */
  public QueryResult getQueryResult() {
    return _queryResult == null && _result != null ? new QueryResultImpl(Collections.singletonList(_result)) : _queryResult;
  }

  /** Kept as value-object rows, as the screens read a response's rows. */
  public void setQueryResult(QueryResult inQueryResult) {
    _queryResult = inQueryResult == null ? null
        : new QueryResultImpl(inQueryResult.getRetrievedResults(), inQueryResult.getFieldList(), inQueryResult.getPrimaryKeyField());
  }

  public void setResult(ValueObject inResult) {
    _result = inResult;
  }

  /** The value object the handler set as its result. */
  public ValueObject getValueObject(String inEntityName) {
    return _result;
  }

  public Serializable getReturnValue() {
    return _returnValue;
  }

  public void setReturnValue(Serializable inReturnValue) {
    _returnValue = inReturnValue;
  }

  public void addCrudResult(CrudResult inCrudResult) {
    _crudResults.add(inCrudResult);
  }

  /** The primary key of the first entity a crud operation created. */
  public Serializable getCreatedPrimaryKey() {
    for (CrudResult r : _crudResults) {
      if (r.getCreatedPrimaryKey() != null) {
        return r.getCreatedPrimaryKey();
      }
    }
    return null;
  }

  public Object getAttribute(String inName) {
    return _attributes.get(inName);
  }

  public void setAttribute(String inName, Object inValue) {
    _attributes.put(inName, inValue);
  }
}
