/*
 * Field values are kept in a LinkedHashMap keyed by metafield id, so getFields and the map copies
 * follow first-insertion order. A field counts as present when its key is in the map, so a field
 * set to null is present yet reads as null. The numeric getters convert any Number and throw
 * ClassCastException for other types.
 */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host framework: the field values of an entity, with its class name and primary key. */
public class ValueObject implements ValueHolder, Serializable {

  private final String _entityClassName;
  private Serializable _entityPrimaryKey;
  private MetafieldId _primaryKeyField = MetafieldId.PRIMARY_KEY;
  private final Map<MetafieldId, Object> _values = new LinkedHashMap<MetafieldId, Object>();

  public ValueObject(String inEntityClassName) {
    _entityClassName = inEntityClassName;
  }

  public String getEntityClassName() {
    return _entityClassName;
  }

  public Serializable getEntityPrimaryKey() {
    return _entityPrimaryKey;
  }

  public void setEntityPrimaryKey(Serializable inEntityPrimaryKey) {
    _entityPrimaryKey = inEntityPrimaryKey;
  }

  public MetafieldId getPrimaryKeyField() {
    return _primaryKeyField;
  }

  public void setPrimaryKeyField(MetafieldId inPrimaryKeyField) {
    _primaryKeyField = inPrimaryKeyField;
  }

  public Object getFieldValue(MetafieldId inField) {
    return _values.get(inField);
  }

  public void setFieldValue(MetafieldId inField, Object inValue) {
    _values.put(inField, inValue);
  }

  public void setFieldIfNotPresent(MetafieldId inField, Object inValue) {
    if (!isFieldPresent(inField)) {
      setFieldValue(inField, inValue);
    }
  }

  public void setFieldValue(String inFieldId, Object inValue) {
    setFieldValue(MetafieldIdFactory.valueOf(inFieldId), inValue);
  }

  public void unsetFieldValue(MetafieldId inField) {
    _values.remove(inField);
  }

  public boolean isFieldPresent(MetafieldId inField) {
    return _values.containsKey(inField);
  }

  public int getFieldCount() {
    return _values.size();
  }

  public MetafieldIdList getFields() {
    return new MetafieldIdList(_values.keySet().toArray(new MetafieldId[0]));
  }

  public String getFieldAsString(MetafieldId inField) {
    Object value = getFieldValue(inField);
    return value == null ? null : value.toString();
  }

  public Long getFieldLong(MetafieldId inField) {
    Object value = getFieldValue(inField);
    return value == null ? null : value instanceof Long ? (Long) value : Long.valueOf(((Number) value).longValue());
  }

  public Double getFieldDouble(MetafieldId inField) {
    Object value = getFieldValue(inField);
    return value == null ? null : value instanceof Double ? (Double) value : Double.valueOf(((Number) value).doubleValue());
  }

  /** Copies in all the values of the other value object. */
  public void appendValueObject(ValueObject inOther) {
    if (inOther != null) {
      _values.putAll(inOther._values);
    }
  }

  public Map getMetafieldIdValueMapCopy() {
    return new LinkedHashMap<MetafieldId, Object>(_values);
  }

  /** The values keyed by the metafield ids' strings. */
  public Map getValueMapCopy() {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    for (Map.Entry<MetafieldId, Object> e : _values.entrySet()) {
      map.put(e.getKey().getFieldId(), e.getValue());
    }
    return map;
  }

  public String toString() {
    return _entityClassName + "[" + _entityPrimaryKey + "]" + _values;
  }
}
