package com.talbero.framework.portal.query;

/** Stand-in for the host framework: holds when all its predicates hold. */
public class Conjunction extends Junction {

  public boolean isSatisfiedBy(Object inTarget) {
    for (PredicateIntf p : _predicates) {
      if (!p.isSatisfiedBy(inTarget)) {
        return false;
      }
    }
    return true;
  }

  public String toString() {
    return "and" + _predicates;
  }
}
