package com.talbero.framework.util.scope;

import java.io.Serializable;
import java.util.Arrays;

/** Stand-in for the host framework: the keys of a scope, level 1 (operator) to 4 (yard); global scope has none. */
public class ScopeCoordinates implements Serializable {

  public static final Integer SCOPE_LEVEL_1 = Integer.valueOf(1);
  public static final Integer SCOPE_LEVEL_2 = Integer.valueOf(2);
  public static final Integer SCOPE_LEVEL_3 = Integer.valueOf(3);
  public static final Integer SCOPE_LEVEL_4 = Integer.valueOf(4);
  public static final ScopeCoordinates GLOBAL_SCOPE = new ScopeCoordinates(new Serializable[0]);

  private final Serializable[] _coords;

  public ScopeCoordinates(Serializable[] inCoords) {
    _coords = inCoords == null ? new Serializable[0] : inCoords.clone();
  }

  /** The key at a level (1-based), or null. */
  public Serializable getScopeLevelCoord(int inLevel) {
    return inLevel >= 1 && inLevel <= _coords.length ? _coords[inLevel - 1] : null;
  }

  /** The number of leading levels that have a key. */
  public int getDepth() {
    int depth = 0;
    while (depth < _coords.length && _coords[depth] != null) {
      depth++;
    }
    return depth;
  }

  public int getMaxScopeLevel() {
    return getDepth();
  }

  /** The scope one level up (global scope stays global). */
  public ScopeCoordinates getParentCoordinate() {
    return new ScopeCoordinates(Arrays.copyOf(_coords, Math.max(0, getDepth() - 1)));
  }

  public boolean isValidScopeLevel(int inLevel) {
    return inLevel >= 1 && inLevel <= getDepth();
  }

  public boolean equals(Object inOther) {
    return inOther instanceof ScopeCoordinates
        && Arrays.equals(Arrays.copyOf(_coords, getDepth()),
        Arrays.copyOf(((ScopeCoordinates) inOther)._coords, ((ScopeCoordinates) inOther).getDepth()));
  }

  public int hashCode() {
    return Arrays.hashCode(Arrays.copyOf(_coords, getDepth()));
  }

  public String toString() {
    return Arrays.toString(_coords);
  }
}
