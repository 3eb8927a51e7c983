package com.talbero.argo.business.util;

/** Stand-in for the host framework: the two nodes a link joins. */
public interface ILinkContext<Node, Value, Key> {

  Node getNode1();

  Node getNode2();
}
