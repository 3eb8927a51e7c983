package com.talbero.framework.portal;

import java.io.Serializable;

/** Stand-in for the host framework: one create (1), update (2), delete (3) or other (4) on entities of a class, with field changes. */
public class CrudOperation implements Serializable {

  private final Object _key;
  private final int _operation;
  private final String _className;
  private FieldChanges _fieldChanges;
  private Serializable[] _primaryKeys;

  /** An operation on the named primary keys only (set afterwards), for a request's target bean. */
  public CrudOperation() {
    this(null, 0, null, null, null);
  }

  public CrudOperation(Object inKey, int inOperation, String inClassName, FieldChanges inFieldChanges,
                       Object[] inPrimaryKeys) {
    _key = inKey;
    _operation = inOperation;
    _className = inClassName;
    _fieldChanges = inFieldChanges;
    setPrimaryKeys(inPrimaryKeys);
  }

  public Object getKey() {
    return _key;
  }

  public int getOperation() {
    return _operation;
  }

  public String getClassName() {
    return _className;
  }

  public FieldChanges getFieldChanges() {
    return _fieldChanges;
  }

  public void setFieldChanges(FieldChanges inFieldChanges) {
    _fieldChanges = inFieldChanges;
  }

  public Object[] getPrimaryKeys() {
    return _primaryKeys;
  }

  public void setPrimaryKeys(Object[] inPrimaryKeys) {
    if (inPrimaryKeys == null || inPrimaryKeys instanceof Serializable[]) {
      _primaryKeys = (Serializable[]) inPrimaryKeys;
    } else {
      _primaryKeys = new Serializable[inPrimaryKeys.length];
      System.arraycopy(inPrimaryKeys, 0, _primaryKeys, 0, inPrimaryKeys.length);
    }
  }
}
