package com.talbero.framework.portal.query;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: base of the queries a table or form runs. */
public abstract class DataQuery implements Serializable {

  /** Replaces the query's orderings (a list of Ordering); a query without orderings ignores it. */
  public void setOrderings(List inOrderings) {
  }
}
