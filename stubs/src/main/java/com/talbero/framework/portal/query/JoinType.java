package com.talbero.framework.portal.query;

/** Stand-in for the host framework: the kind of an explicit join; joins change nothing in memory. */
public class JoinType {

  public static final JoinType LEFT_OUTER_JOIN = new JoinType();

  private JoinType() {
  }
}
