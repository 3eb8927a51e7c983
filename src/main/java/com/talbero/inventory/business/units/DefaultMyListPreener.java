package com.talbero.inventory.business.units;

import com.talbero.argo.business.security.MyListMutator;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Preens the keys a my-list mutator changes: each key once, no null keys.
 */
public class DefaultMyListPreener {

  public DefaultMyListPreener(MyListMutator inMutator) {
  }

  public Serializable[] preen(Serializable[] inKeys) {
    Set<Serializable> keys = new LinkedHashSet<Serializable>();
    for (Serializable key : inKeys) {
      if (key != null) {
        keys.add(key);
      }
    }
    return keys.toArray(new Serializable[keys.size()]);
  }
}
