package com.talbero.framework.portal.query;

/** Stand-in for the host framework: the domain query that QueryUtils makes. */
public class DomainQueryImpl extends DomainQuery {

  public DomainQueryImpl(String inEntityName) {
    super(inEntityName);
  }

  public void removeOrderings() {
    _orderings.clear();
  }
}
