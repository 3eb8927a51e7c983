package com.talbero.framework.portal;

import com.talbero.external.framework.util.EFieldChanges;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the host framework: field changes by metafield id, in the order they were set. */
public class FieldChanges implements Serializable, EFieldChanges {

  private final Map<MetafieldId, FieldChange> _changes = new LinkedHashMap<MetafieldId, FieldChange>();

  public FieldChanges() {
  }

  public FieldChanges(int inInitialSize) {
  }

  /** New values by field (a metafield id or its id text). */
  public FieldChanges(Map inNewValues) {
    if (inNewValues != null) {
      for (Object o : inNewValues.entrySet()) {
        Map.Entry e = (Map.Entry) o;
        setFieldChange(e.getKey() instanceof MetafieldId ? (MetafieldId) e.getKey()
            : MetafieldIdFactory.valueOf(e.getKey().toString()), e.getValue());
      }
    }
  }

  public FieldChanges(FieldChanges inChanges) {
    if (inChanges != null) {
      addFieldChanges(inChanges);
    }
  }

  /** Keeps the change; no change (null) is ignored. */
  public void setFieldChange(FieldChange inChange) {
    if (inChange != null) {
      _changes.put(inChange.getMetafieldId(), inChange);
    }
  }

  public void setFieldChange(MetafieldId inMetafieldId, Object inNewValue) {
    setFieldChange(new FieldChange(inMetafieldId, inNewValue));
  }

  public void setFieldChange(MetafieldId inMetafieldId, Object inPriorValue, Object inNewValue) {
    setFieldChange(new FieldChange(inMetafieldId, inPriorValue, inNewValue));
  }

  public void addFieldChanges(FieldChanges inChanges) {
    if (inChanges != null) {
      _changes.putAll(inChanges._changes);
    }
  }

  public FieldChange getFieldChange(MetafieldId inMetafieldId) {
    return _changes.get(inMetafieldId);
  }

  public boolean hasFieldChange(MetafieldId inMetafieldId) {
    return _changes.containsKey(inMetafieldId);
  }

  public void removeFieldChange(MetafieldId inMetafieldId) {
    _changes.remove(inMetafieldId);
  }

  public int getFieldChangeCount() {
    return _changes.size();
  }

  public int getLength() {
    return _changes.size();
  }

  public MetafieldIdList getFieldIds() {
    return new MetafieldIdList(_changes.keySet().toArray(new MetafieldId[0]));
  }

  public Set<MetafieldId> getFieldSet() {
    return _changes.keySet();
  }

  public Iterator<FieldChange> getIterator() {
    return _changes.values().iterator();
  }

  public String toString() {
    return _changes.values().toString();
  }
}
