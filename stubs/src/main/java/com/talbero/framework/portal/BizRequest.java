package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.util.message.IErrorOverrides;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: a request to the business tier: crud operations, parameters, a query and the target handler. */
public class BizRequest implements Serializable {

  private final UserContext _userContext;
  private final List<CrudOperation> _crudOperations = new ArrayList<CrudOperation>();
  private final Map<Object, Object> _parameters = new LinkedHashMap<Object, Object>();
  private DataQuery _dataQuery;
  private IErrorOverrides _errorOverrides;
  private String _targetBean;
  private String _targetMethod;

  public BizRequest(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public UserContext getUserContext() {
    return _userContext;
  }

  public void addCrudOperation(CrudOperation inCrudOperation) {
    _crudOperations.add(inCrudOperation);
  }

  public Iterator<CrudOperation> getCrudOperationIterator() {
    return _crudOperations.iterator();
  }

  public void setParameter(String inName, Object inValue) {
    _parameters.put(inName, inValue);
  }

  public void addParameters(Map inParameters) {
    _parameters.putAll(inParameters);
  }

  public Serializable getParameterValue(String inName) {
    return (Serializable) _parameters.get(inName);
  }

  public Object getParameter(String inName) {
    return _parameters.get(inName);
  }

  public String getParameterStringValue(String inName) {
    Object value = _parameters.get(inName);
    return value == null ? null : value.toString();
  }

  public Map getParameters() {
    return _parameters;
  }

  public DataQuery getDataQuery() {
    return _dataQuery;
  }

  public void setDataQuery(DataQuery inDataQuery) {
    _dataQuery = inDataQuery;
  }

  public IErrorOverrides getErrorOverrides() {
    return _errorOverrides;
  }

  public void setErrorOverrides(IErrorOverrides inErrorOverrides) {
    _errorOverrides = inErrorOverrides;
  }

  /** The bean id and method of the handler that serves the request. */
  public void setUpdateTarget(String inBeanId, String inMethod) {
    _targetBean = inBeanId;
    _targetMethod = inMethod;
  }

  public void setQueryTarget(String inBeanId, String inMethod) {
    setUpdateTarget(inBeanId, inMethod);
  }

  public String getTargetBean() {
    return _targetBean;
  }

  public String getTargetMethod() {
    return _targetMethod;
  }
}
