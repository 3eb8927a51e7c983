package com.talbero.xpscache.cache;

/** Stand-in for the host framework: the state of a cluster node. */
public enum NodeStatus {
  ACTIVE, INACTIVE;

  public String getName() {
    return name();
  }
}
