package com.talbero.argo.business.util;

/** Stand-in for the host framework: the context of breaking the link with a node (and, optionally, what the link was for). */
public class UnlinkContext {

  private final Object _node;

  public UnlinkContext(Object inNode) {
    this(inNode, null);
  }

  public UnlinkContext(Object inNode, Object inContext) {
    _node = inNode;
  }

  public Object getNode() {
    return _node;
  }
}
