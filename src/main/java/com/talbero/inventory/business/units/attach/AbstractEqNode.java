package com.talbero.inventory.business.units.attach;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.util.ILinkContext;
import com.talbero.argo.business.util.INodeLinkedList;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of the equipment link: a value (the unit) keyed by its equipment. A node points to the one
 * node it is attached to (its next): a container to its carriage, an accessory or a payload to the
 * unit carrying it. The nodes linked together share one parent list. A link is made through an
 * EqLinkContext, which fixes the role and the order of the nodes and says what happens to nodes
 * already in the way.
 */
public abstract class AbstractEqNode<Node extends AbstractEqNode<Node, Value, Key>, Value, Key> implements IEqNode {

  private final Key _key;
  private Value _value;
  private EqUnitRoleEnum _role;
  private Node _next;
  private final List<Node> _prevNodes = new ArrayList<Node>();
  private INodeLinkedList _parent;

  protected AbstractEqNode(Key inKey, Value inValue) {
    _key = inKey;
    _value = inValue;
  }

  public Key getKey() {
    return _key;
  }

  public Value getValue() {
    return _value;
  }

  protected void setValue(Value inValue) {
    _value = inValue;
  }

  public EqUnitRoleEnum getRole() {
    return _role;
  }

  public abstract EquipClassEnum getEqClass();

  /** The node this node is attached to. */
  public Node getNext() {
    return _next;
  }

  public Node getNextAttached() {
    return getNext();
  }

  public INodeLinkedList getParent() {
    return _parent;
  }

  public boolean hasParent() {
    return _parent != null;
  }

  /** The nodes linked to this one (attached to it, or the one it is attached to) in the role. */
  public Collection<Node> getNodesInRole(EqUnitRoleEnum inRole) {
    List<Node> nodes = new ArrayList<Node>();
    for (Node node : getLinkedNodes()) {
      if (inRole.equals(node.getRole())) {
        nodes.add(node);
      }
    }
    return nodes;
  }

  public Collection<Node> getActiveNodesInRole(EqUnitRoleEnum... inRoles) {
    List<Node> nodes = new ArrayList<Node>();
    for (EqUnitRoleEnum role : inRoles) {
      nodes.addAll(getNodesInRole(role));
    }
    return nodes;
  }

  //--------------------------------------------------------------------------------------------
  // attach
  //--------------------------------------------------------------------------------------------

  public IEqNode attach(IEqNode inNode, EqUnitRoleEnum inRole) throws BizViolation {
    return attach((Node) inNode, inRole, false, true, false, true);
  }

  /** Attaches the node in the role, swiping out what is in the way. */
  public Node attach(Node inNode, EqUnitRoleEnum inRole) throws BizViolation {
    return attach(inNode, inRole, true, true, false, true);
  }

  /**
   * Attaches the node in the role; a node made of equipment alone becomes the node of the equipment's
   * unit, found or created.
   *
   * @return the node attached
   */
  public Node attach(Node inNode, EqUnitRoleEnum inRole, boolean inSwipeAllowed, boolean inStrictlyValidated, boolean inMultipleAllowed,
                     boolean inEventRecordAllowed) throws BizViolation {
    Node node = resolve(null, inNode);
    EqLinkContext<Node, Value, Key> context = new EqLinkContext<Node, Value, Key>(self(), node, inRole, inStrictlyValidated, inSwipeAllowed,
        inMultipleAllowed, inEventRecordAllowed, ContextHelper.getThreadDataSource());
    link(context);
    return node;
  }

  /** Links node1 of the context to its node2 in the context's role. */
  public void link(ILinkContext<Node, Value, Key> inContext) throws BizViolation {
    validateLink(inContext);
    beforeLinking(inContext);
    EqLinkContext<Node, Value, Key> context = (EqLinkContext<Node, Value, Key>) inContext;
    Node node1 = context.getNode1();
    Node node2 = context.getNode2();
    if (!context.isAlreadyLinked()) {
      Node oldNext = node1.getNext();
      if (oldNext != null) {
        base(node1).unlinkFrom(oldNext, null);
      }
      base(node1).setNext(node2);
      if (EqUnitRoleEnum.CARRIAGE.equals(context.getRole())) {
        base(node1).setRole(EqUnitRoleEnum.PRIMARY);
        base(node2).setRole(EqUnitRoleEnum.CARRIAGE);
      } else {
        base(node1).setRole(context.getRole());
        // a chassis carrying a payload is a carriage
        if (EqUnitRoleEnum.PAYLOAD.equals(context.getRole()) && EquipClassEnum.CHASSIS.equals(node2.getEqClass())) {
          base(node2).setRole(EqUnitRoleEnum.CARRIAGE);
        }
      }
      joinParents(node1, node2);
      if (context.isEventRecordAllowed()) {
        if (context.getNode1Event() != null) {
          base(node1).recordLinkEvent(context.getNode1Event(), node2);
        }
        if (context.getNode2Event() != null) {
          base(node2).recordLinkEvent(context.getNode2Event(), node1);
        }
      }
    }
    afterLinking(inContext);
  }

  /**
   * Refuses a chassis carried by a chassis, a role that does not fit the two equipments, and, as the
   * context's rules say, nodes already in the role or already in use.
   */
  protected void validateLink(ILinkContext<Node, Value, Key> inLinkContext) throws BizViolation {
    EqLinkContext<Node, Value, Key> context = (EqLinkContext<Node, Value, Key>) inLinkContext;
    Node node1 = context.getNode1();
    Node node2 = context.getNode2();
    EqUnitRoleEnum role = context.getRole();
    EquipClassEnum class1 = node1.getEqClass();
    EquipClassEnum class2 = node2.getEqClass();
    if (EqUnitRoleEnum.CARRIAGE.equals(role) && EquipClassEnum.CHASSIS.equals(class1) && EquipClassEnum.CHASSIS.equals(class2)) {
      throw BizViolation.create(ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS, null, node1.getKey(), node2.getKey());
    }
    if (class1 != null && class2 != null && !fits(role, class1, class2)) {
      throw new InvalidateRoleException("role " + role.getKey() + " does not fit " + class1.getKey() + " and " + class2.getKey());
    }
    if (context.isAlreadyLinked()) {
      return;
    }
    if (NodeSwipeRule.DENY == context.getRoleInUseValidationRule() && !others(context.getNodesInSameRole(), context).isEmpty()) {
      throw BizViolation.create(InventoryPropertyKeys.UNITS__ROLE_IN_USE, null, role.getKey(), context.getMasterNode().getKey());
    }
    if (NodeSwipeRule.DENY == context.getNodeInUseValidationRule() && !others(context.getNodesInUse(), context).isEmpty()) {
      throw BizViolation.create(InventoryPropertyKeys.UNITS__EQUIP_IN_USE, null, node2.getKey(), role.getKey());
    }
  }

  /** Swipes out the nodes in the way, as the context's rules say. */
  protected void beforeLinking(ILinkContext<Node, Value, Key> inLinkContext) throws BizViolation {
    EqLinkContext<Node, Value, Key> context = (EqLinkContext<Node, Value, Key>) inLinkContext;
    if (context.isAlreadyLinked()) {
      return;
    }
    if (NodeSwipeRule.SWIPE == context.getRoleInUseValidationRule()) {
      for (Node node : others(context.getNodesInSameRole(), context)) {
        unlinkNodes(node, context);
      }
    }
    if (NodeSwipeRule.SWIPE == context.getNodeInUseValidationRule()) {
      for (Node node : others(context.getNodesInUse(), context)) {
        unlinkNodes(node, context);
      }
    }
  }

  protected void afterLinking(ILinkContext<Node, Value, Key> inLinkContext) throws BizViolation {
  }

  //--------------------------------------------------------------------------------------------
  // detach
  //--------------------------------------------------------------------------------------------

  /**
   * Detaches this node from the node it is attached to; a carriage attached to nothing drops the
   * units it carries. A node linked to nothing is left as is.
   */
  public void detach() throws BizViolation {
    Node next = getNext();
    if (next != null) {
      unlinkFrom(next, null);
    } else if (EqUnitRoleEnum.CARRIAGE.equals(getRole())) {
      for (Node node : getActiveNodesInRole(EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.PAYLOAD)) {
        base(node).unlinkFrom(self(), null);
      }
    }
  }

  /** Breaks the link between this node and the node of the context, whichever of the two is attached to the other. */
  public void detach(UnlinkContext inContext) throws BizViolation {
    Node from = (Node) inContext.getNode();
    if (from.equals(getNext())) {
      unlinkFrom(from, null);
    } else if (equals(from.getNext())) {
      base(from).unlinkFrom(self(), null);
    } else {
      throw BizViolation.create(InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED, null, getKey(), from.getKey());
    }
  }

  /** Breaks every link of this node. */
  public void unlink() {
    if (getNext() != null) {
      unlinkFrom(getNext(), null);
    }
    for (Node node : new ArrayList<Node>(_prevNodes)) {
      base(node).unlinkFrom(self(), null);
    }
  }

  //--------------------------------------------------------------------------------------------
  // what the subclass keeps of the link in its value
  //--------------------------------------------------------------------------------------------

  protected void setInternalNext(Node inNextNode) {
  }

  protected void setInternalRole(EqUnitRoleEnum inRole) {
  }

  protected void recordLinkEvent(EventEnum inEvent, Node inRelatedNode) {
  }

  protected void recordUnlinkEvent(EventEnum inEvent, Node inRelatedNode, EqUnitRoleEnum inOldRole, String inEventNotes) {
  }

  /** The node of the value that carries the equipment, or null. */
  protected abstract Node findNodeByKey(ILinkContext<Node, Value, Key> inLinkContext, Key inKey);

  /** A new value (unit) carrying the equipment. */
  protected abstract Value createValue(Key inKey) throws BizViolation;

  /** A new parent list for nodes linked together. */
  protected abstract INodeLinkedList internalCreateParent();

  //--------------------------------------------------------------------------------------------
  // internals
  //--------------------------------------------------------------------------------------------

  @SuppressWarnings("unchecked")
  private Node self() {
    return (Node) this;
  }

  private AbstractEqNode<Node, Value, Key> base(Node inNode) {
    return inNode;
  }

  private void setNext(Node inNext) {
    if (_next != null) {
      base(_next)._prevNodes.remove(self());
    }
    _next = inNext;
    if (inNext != null) {
      base(inNext)._prevNodes.add(self());
    }
    setInternalNext(inNext);
  }

  private void setRole(EqUnitRoleEnum inRole) {
    _role = inRole;
    setInternalRole(inRole);
  }

  private List<Node> getLinkedNodes() {
    List<Node> nodes = new ArrayList<Node>(_prevNodes);
    if (_next != null) {
      nodes.add(_next);
    }
    return nodes;
  }

  /**
   * The node to link for the equipment: the node itself when it has a value, else the node of the unit
   * carrying the equipment, else the node itself with a new unit created for the equipment.
   */
  private Node resolve(ILinkContext<Node, Value, Key> inContext, Node inNode) throws BizViolation {
    if (inNode.getValue() != null) {
      return inNode;
    }
    Node found = findNodeByKey(inContext, inNode.getKey());
    if (found != null && found.getValue() != null) {
      return found;
    }
    base(inNode)._value = createValue(inNode.getKey());
    return inNode;
  }

  /** Detaches this node from the node it is attached to, with the events of both sides. */
  private void unlinkFrom(Node inNext, String inNotes) {
    EqUnitRoleEnum oldRole = getRole();
    EqUnitRoleEnum nextRole = inNext.getRole();
    setNext(null);
    EventEnum event;
    EventEnum nextEvent;
    if (EqUnitRoleEnum.PAYLOAD.equals(oldRole)) {
      setRole(EqUnitRoleEnum.PRIMARY);
      event = EventEnum.UNIT_BUNDLE_PAYLOAD_SWIPE;
      nextEvent = inNext.getNodesInRole(EqUnitRoleEnum.PAYLOAD).isEmpty() ? EventEnum.UNIT_UNBUNDLE : EventEnum.UNIT_SWIPE;
    } else if (EqUnitRoleEnum.ACCESSORY.equals(oldRole) || EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(oldRole)) {
      setRole(EqUnitRoleEnum.PRIMARY);
      event = EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT;
      nextEvent = EventEnum.UNIT_DISMOUNT;
    } else {
      event = EventEnum.UNIT_DISMOUNT;
      nextEvent = EventEnum.UNIT_CARRIAGE_DISMOUNT;
    }
    // a carriage left carrying nothing is a primary unit again
    if (EqUnitRoleEnum.CARRIAGE.equals(nextRole) && inNext.getActiveNodesInRole(EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.PAYLOAD).isEmpty()) {
      base(inNext).setRole(EqUnitRoleEnum.PRIMARY);
    }
    recordUnlinkEvent(event, inNext, oldRole, inNotes);
    base(inNext).recordUnlinkEvent(nextEvent, self(), nextRole, inNotes);
    splitParents(self(), inNext);
  }

  /** Breaks the link between the node and node1 or node2 of the context. */
  private void unlinkNodes(Node inNode, EqLinkContext<Node, Value, Key> inContext) {
    for (Node other : pair(inContext)) {
      if (other.equals(inNode.getNext())) {
        base(inNode).unlinkFrom(other, null);
      } else if (inNode.equals(other.getNext())) {
        base(other).unlinkFrom(inNode, null);
      }
    }
  }

  private List<Node> pair(EqLinkContext<Node, Value, Key> inContext) {
    List<Node> nodes = new ArrayList<Node>();
    nodes.add(inContext.getNode1());
    nodes.add(inContext.getNode2());
    return nodes;
  }

  /** The nodes other than node1 and node2 of the context. */
  private List<Node> others(Collection<Node> inNodes, EqLinkContext<Node, Value, Key> inContext) {
    List<Node> nodes = new ArrayList<Node>(inNodes);
    nodes.removeAll(pair(inContext));
    return nodes;
  }

  private void joinParents(Node inNode1, Node inNode2) {
    INodeLinkedList parent = base(inNode1)._parent != null ? base(inNode1)._parent : base(inNode2)._parent;
    if (parent == null) {
      parent = internalCreateParent();
    }
    for (Node node : component(inNode1)) {
      base(node)._parent = parent;
    }
  }

  /** After an unlink: a node left alone has no parent; the second part keeps no list of the first. */
  private void splitParents(Node inNode1, Node inNode2) {
    List<Node> part1 = component(inNode1);
    List<Node> part2 = component(inNode2);
    if (part1.size() == 1) {
      base(inNode1)._parent = null;
    }
    if (part2.size() == 1) {
      base(inNode2)._parent = null;
    } else if (part1.size() > 1) {
      INodeLinkedList parent = internalCreateParent();
      for (Node node : part2) {
        base(node)._parent = parent;
      }
    }
  }

  /** The nodes linked to the node, directly or through others. */
  private List<Node> component(Node inNode) {
    List<Node> nodes = new ArrayList<Node>();
    nodes.add(inNode);
    for (int i = 0; i < nodes.size(); i++) {
      for (Node node : base(nodes.get(i)).getLinkedNodes()) {
        if (!nodes.contains(node)) {
          nodes.add(node);
        }
      }
    }
    return nodes;
  }

  /** Whether the role may link equipments of the two classes, in either order. */
  private static boolean fits(EqUnitRoleEnum inRole, EquipClassEnum inClass1, EquipClassEnum inClass2) {
    if (EqUnitRoleEnum.CARRIAGE.equals(inRole)) {
      return isPair(inClass1, inClass2, EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS);
    }
    if (EqUnitRoleEnum.ACCESSORY.equals(inRole)) {
      return isPair(inClass1, inClass2, EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY);
    }
    if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(inRole)) {
      return isPair(inClass1, inClass2, EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY);
    }
    if (EqUnitRoleEnum.PAYLOAD.equals(inRole)) {
      return !EquipClassEnum.ACCESSORY.equals(inClass1) && !EquipClassEnum.ACCESSORY.equals(inClass2);
    }
    return EquipClassEnum.CONTAINER.equals(inClass1) && EquipClassEnum.CONTAINER.equals(inClass2);
  }

  private static boolean isPair(EquipClassEnum inClass1, EquipClassEnum inClass2, EquipClassEnum inA, EquipClassEnum inB) {
    return inA.equals(inClass1) && inB.equals(inClass2) || inB.equals(inClass1) && inA.equals(inClass2);
  }
}
