package com.talbero.framework.portal.query;

/** Stand-in for the host framework: an aggregate over the values of a field. */
public class AggregateFunctionType {

  public static final AggregateFunctionType MAX = new AggregateFunctionType();

  private AggregateFunctionType() {
  }
}
