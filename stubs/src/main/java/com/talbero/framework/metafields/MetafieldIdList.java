package com.talbero.framework.metafields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the host framework: an ordered list of metafield ids. */
public class MetafieldIdList implements Iterable<MetafieldId>, Serializable {

  private final List<MetafieldId> _fields = new ArrayList<MetafieldId>();

  public MetafieldIdList(MetafieldId... inFields) {
    _fields.addAll(Arrays.asList(inFields));
  }

  public MetafieldIdList(Collection<String> inIds) {
    for (String id : inIds) {
      _fields.add(MetafieldIdFactory.valueOf(id));
    }
  }

  public MetafieldIdList(String[] inIds) {
    this(Arrays.asList(inIds));
  }

  public void add(MetafieldId inField) {
    _fields.add(inField);
  }

  public void addAll(Collection<MetafieldId> inFields) {
    _fields.addAll(inFields);
  }

  public void addAll(MetafieldIdList inFields) {
    _fields.addAll(inFields._fields);
  }

  public void remove(MetafieldId inField) {
    _fields.remove(inField);
  }

  public boolean containsAllFields(MetafieldIdList inFields) {
    return _fields.containsAll(inFields._fields);
  }

  public boolean contains(MetafieldId inField) {
    return _fields.contains(inField);
  }

  public MetafieldId get(int inIndex) {
    return _fields.get(inIndex);
  }

  public int getSize() {
    return _fields.size();
  }

  public List<MetafieldId> getFields() {
    return _fields;
  }

  public String[] asQualifiedStringArray() {
    String[] ids = new String[_fields.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = _fields.get(i).getQualifiedId();
    }
    return ids;
  }

  public Iterator<MetafieldId> iterator() {
    return _fields.iterator();
  }

  public String toString() {
    return _fields.toString();
  }
}
