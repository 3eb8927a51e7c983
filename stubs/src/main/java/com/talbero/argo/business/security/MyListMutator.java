package com.talbero.argo.business.security;

import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host framework: adds keys to (or removes them from) the current user's list of an entity. */
public class MyListMutator {

  private final String _entityName;
  private final boolean _add;
  private final Serializable[] _keys;
  private final long _version;

  public MyListMutator(String inEntityName, boolean inAdd, Serializable[] inKeys, long inVersion, int inCount, Object inOwnerType,
                       Object inOwnerGkey, Object inName, Object inContext) {
    _entityName = inEntityName;
    _add = inAdd;
    _keys = inKeys;
    _version = inVersion;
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
    UserKeySet.setKeys(null, null, _entityName, null, keys.toArray(new Serializable[keys.size()]), _version, null);
  }
}
