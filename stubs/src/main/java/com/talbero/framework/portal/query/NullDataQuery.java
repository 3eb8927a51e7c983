package com.talbero.framework.portal.query;

/** Stand-in for the host framework: a query that finds nothing. */
public class NullDataQuery extends DataQuery {

  public static DataQuery create() {
    return new NullDataQuery();
  }
}
