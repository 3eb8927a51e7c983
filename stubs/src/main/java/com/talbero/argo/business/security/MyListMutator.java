package com.talbero.argo.business.security;

import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host framework: adds keys to (or removes them from) the current user's list of an entity, dropping dead keys with its preener. */
public class MyListMutator {

  private final String _entityName;
  private final boolean _add;
  private final Serializable[] _keys;
  private final long _version;
  private Object _preener;

  public MyListMutator(String inEntityName, boolean inAdd, Serializable[] inKeys, long inVersion, int inCount, Object inOwnerType,
                       Object inOwnerGkey, Object inName, Object inContext) {
    _entityName = inEntityName;
    _add = inAdd;
    _keys = inKeys;
    _version = inVersion;
  }

  public MyListMutator(String inEntityName, boolean inAdd, Serializable[] inKeys) {
    this(inEntityName, inAdd, inKeys, 0L, inKeys == null ? 0 : inKeys.length, null, null, null, null);
  }

  /** The preener (an object with a method Serializable[] preen(Serializable[])) that drops dead keys from the list before it is saved. */
  public void setPreener(Object inPreener) {
    _preener = inPreener;
  }

  public boolean isPreening() {
    return _preener != null;
  }

  public void updateMyList() throws BizViolation {
    List<Serializable> keys = new ArrayList<Serializable>(Arrays.asList(UserKeySet.getKeys(null, null, _entityName, null)));
    for (Serializable key : _keys) {
      if (_add && !keys.contains(key)) {
        keys.add(key);
      } else if (!_add) {
        keys.remove(key);
      }
    }
    Serializable[] newKeys = keys.toArray(new Serializable[keys.size()]);
    if (_preener != null) {
      try {
        newKeys = (Serializable[]) _preener.getClass().getMethod("preen", Serializable[].class).invoke(_preener, (Object) newKeys);
      } catch (Exception e) {
        throw new IllegalStateException("cannot preen the list with " + _preener, e);
      }
    }
    UserKeySet.setKeys(null, null, _entityName, null, newKeys, _version, null);
  }
}
