package com.talbero.framework.portal.query;

/** Stand-in for the host framework: holds when any of its predicates holds (or when it has none). */
public class Disjunction extends Junction {

  public boolean isSatisfiedBy(Object inTarget) {
    for (PredicateIntf p : _predicates) {
      if (p.isSatisfiedBy(inTarget)) {
        return true;
      }
    }
    return _predicates.isEmpty();
  }

  public String toString() {
    return "or" + _predicates;
  }
}
