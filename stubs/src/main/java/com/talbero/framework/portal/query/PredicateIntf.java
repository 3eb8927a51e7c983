package com.talbero.framework.portal.query;

/** Stand-in for the host framework: a condition on an entity (or value holder) of a query. */
public interface PredicateIntf {

  boolean isSatisfiedBy(Object inTarget);
}
