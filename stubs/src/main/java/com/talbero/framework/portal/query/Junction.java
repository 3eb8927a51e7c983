package com.talbero.framework.portal.query;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a group of predicates; empty, it holds for every target. */
public abstract class Junction implements PredicateIntf {

  final List<PredicateIntf> _predicates = new ArrayList<PredicateIntf>();

  public Junction add(PredicateIntf inPredicate) {
    _predicates.add(inPredicate);
    return this;
  }

  public int getPredicateCount() {
    return _predicates.size();
  }
}
