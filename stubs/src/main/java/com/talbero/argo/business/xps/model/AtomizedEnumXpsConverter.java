package com.talbero.argo.business.xps.model;

import java.util.List;

/** Stand-in for the host framework: turns the number XPS gives an atom into the atom: its place in the atom's list. */
public class AtomizedEnumXpsConverter {

  /** The atom at that place of the list, or the default when the number is absent or out of the list. */
  public static Object findEnumInstance(Long inXpsValue, List inEnums, Object inDefault) {
    if (inXpsValue == null || inXpsValue < 0 || inXpsValue >= inEnums.size()) {
      return inDefault;
    }
    return inEnums.get(inXpsValue.intValue());
  }
}
