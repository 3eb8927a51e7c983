package com.talbero.argo.business.reference;

/** Stand-in for the host framework: the scope levels (operator, complex, facility, yard), numbered as in a scope coordinate. */
public class ArgoScope {

  public static final Integer OPERATOR = 1;
  public static final Integer COMPLEX = 2;
  public static final Integer FACILITY = 3;
  public static final Integer YARD = 4;
}
