package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: base of the atoms, real constants registered per atom class by key. */
public abstract class AtomizedEnum implements Atom, Serializable, Comparable {

  private static final Map<Class, Map<String, AtomizedEnum>> ENUMS = new HashMap<Class, Map<String, AtomizedEnum>>();

  private final String _key;
  private final String _descriptionResKey;
  private final String _codeResKey;
  private final int _ordinal;

  protected AtomizedEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                         String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    _key = inKey;
    _descriptionResKey = inDescriptionResKey;
    _codeResKey = inCodeResKey;
    synchronized (ENUMS) {
      Map<String, AtomizedEnum> m = map(atomClass(getClass()));
      _ordinal = m.size();
      m.put(inKey, this);
    }
  }

  private static Class atomClass(Class inClass) {
    Class c = inClass;
    while (c.isAnonymousClass()) {
      c = c.getSuperclass();
    }
    return c;
  }

  private static Map<String, AtomizedEnum> map(Class inClass) {
    Map<String, AtomizedEnum> m = ENUMS.get(inClass);
    if (m == null) {
      m = new LinkedHashMap<String, AtomizedEnum>();
      ENUMS.put(inClass, m);
    }
    return m;
  }

  private static Map<String, AtomizedEnum> loaded(Class inClass) {
    try {
      Class.forName(inClass.getName(), true, inClass.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    synchronized (ENUMS) {
      return map(inClass);
    }
  }

  public static AtomizedEnum getEnum(Class inClass, String inKey) {
    return inKey == null ? null : loaded(inClass).get(inKey);
  }

  public static Map getEnumMap(Class inClass) {
    return Collections.unmodifiableMap(new LinkedHashMap<String, AtomizedEnum>(loaded(inClass)));
  }

  public static List getEnumList(Class inClass) {
    return new ArrayList<AtomizedEnum>(loaded(inClass).values());
  }

  public static Iterator iterator(Class inClass) {
    return getEnumList(inClass).iterator();
  }

  /** The atom of that class for a key, or null. */
  public static AtomizedEnum resolve(Class inClass, String inKey) {
    return getEnum(inClass, inKey);
  }

  public String getKey() {
    return _key;
  }

  public String getName() {
    return _key;
  }

  public String getDescriptionResourceKey() {
    return _descriptionResKey;
  }

  public PropertyKey getDescriptionPropertyKey() {
    return PropertyKeyFactory.valueOf(_descriptionResKey);
  }

  public PropertyKey getCodePropertyKey() {
    return PropertyKeyFactory.valueOf(_codeResKey);
  }

  /** The atom as a list label shows it: its code and its description, which is its key here (no resource texts are kept). */
  public String getCodeAndDescription() {
    return getCode() + " " + _key;
  }

  /** The atom's short code: its key, unless its atom class names another. */
  protected String getCode() {
    return _key;
  }

  public abstract String getMappingClassName();

  protected Object readResolve() {
    AtomizedEnum e = getEnum(atomClass(getClass()), _key);
    return e == null ? this : e;
  }

  /** Orders the atoms of one class in the order they are declared. */
  public int compareTo(Object inOther) {
    return _ordinal - ((AtomizedEnum) inOther)._ordinal;
  }

  public String toString() {
    return _key;
  }
}
