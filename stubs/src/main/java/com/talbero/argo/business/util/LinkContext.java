package com.talbero.argo.business.util;

/**
 * Stand-in for the host framework: the context of linking node1 to node2; the nodes may be resolved against each other
 * on creation.
 */
public abstract class LinkContext<Node, Value, Key> implements ILinkContext<Node, Value, Key> {

  protected Node _node1;
  protected Node _node2;

  protected LinkContext(Node inNode1, Node inNode2, boolean inStrictlyValidated) {
    this(inNode1, inNode2, inStrictlyValidated, true);
  }

  protected LinkContext(Node inNode1, Node inNode2, boolean inStrictlyValidated, boolean inResolveNodes) {
    _node1 = inNode1;
    _node2 = inNode2;
    if (inResolveNodes) {
      resolveNodes();
    }
  }

  public Node getNode1() {
    return _node1;
  }

  public Node getNode2() {
    return _node2;
  }

  /** Resolves node1 against node2 and node2 against node1. */
  protected void resolveNodes() {
    if (_node1 != null && _node2 != null) {
      _node1 = resolveNode(_node1, _node2);
      _node2 = resolveNode(_node2, _node1);
    }
  }

  /** The node to link in place of the given one, seen from the base node: here the node itself. */
  protected Node resolveNode(Node inNode, Node inBaseNode) {
    return inNode;
  }
}
