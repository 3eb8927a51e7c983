package com.talbero.inventory.business.units.attach;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.util.LinkContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A eqLinkNGO context implementation.
 *
 */
public class EqLinkContext<Node extends AbstractEqNode<Node, Value, Key>, Value, Key> extends LinkContext<Node, Value, Key> implements IEqLinkContext<Node, Value, Key> {

  // the master eqLinkNGO node
  private Node _masterNode;

  // allow to swipe out existing nodes in case of node is already in use
  private boolean _swipeAllowed;

  // a list of active node in use or to be removed
  private Collection<Node> _nodesInUse;

  // a list of active nodes in same role
  private Collection<Node> _nodesInRole;

  // a node swiped validation
  private NodeSwipeRule _nodeInUseValidationRule;

  // a role swiped validation
  private NodeSwipeRule _roleInUseValidationRule;

  // Node1 specific event
  private EventEnum _node1Event;

  // Node2 specific event
  private EventEnum _node2Event;

  // a eqLinkNGO role for retrieving the correct equipments
  private EqUnitRoleEnum _role;

  // the datasource
  private DataSourceEnum _dataSourceEnum;

  // toggles creating an event in the repository
  private boolean _eventRecordAllowed;

  // toggles matching two or more node to a single node
  private boolean _multipleNodeAllowed;

  // toggles matching active nodes
  private boolean _matchActiveUnit;

  // This flag is true when Hatch Clerk is doing validation.
  // In such cases, firing Attach Event is not a straight forward,
  // as the role is being derived internally.
  // Such scenario happens when all the required units are not present
  // and we need Hatch Clerk Spec unit, then system derives eqUnitRole internally and
  // perform Attach and fire relevant event.
  private boolean _hatchClerkValidation;

  /**
   * If validate location is true then HC Data must match with UfvCurrentLocation
   */
  private boolean _validateLocation;
  private String _slotOnCarriage;

  /**
   * Default constructor to call context with a strict matching rule.
   *
   * @param inNode1   - a master node, never null
   * @param inNode2   - a child node, never null
   * @param inRole    - a role equipment is being hooked on to the carriage, never null when
   * @param inStrictlyValidated - whether to perform a strict validation
   * @param inSwipeAllowed - whether to allow swipe existing nodes in case if an eqUnit is in use
   * @param inMultipleEquipmentAllowed - whether to allow existing multiple eqUnits in use in the given role which then will be replaced
   * @param inEventRecordAllowed - should create an event for a tracking unit and node relationship
   * @param inDataSourceEnum  - a request data source, never null.
   * @throws BizViolation - a rules violation.
   */
  public EqLinkContext(Node inNode1, Node inNode2, EqUnitRoleEnum inRole, final boolean inStrictlyValidated, final boolean inSwipeAllowed, final boolean inMultipleEquipmentAllowed, final boolean inEventRecordAllowed,
                       DataSourceEnum inDataSourceEnum) throws BizViolation {
    // Passes false for match-active-unit, hatch clerk validation and location validation, and no
    // slot on carriage.
    this(inNode1, inNode2, inRole, inStrictlyValidated, inSwipeAllowed, inMultipleEquipmentAllowed, inEventRecordAllowed, false, inDataSourceEnum, false, false, null);
  }

  public EqLinkContext(Node inNode1, Node inNode2, EqUnitRoleEnum inRole,
                       final boolean inStrictlyValidated, final boolean inSwipeAllowed,
                       final boolean inMultipleEquipmentAllowed, final boolean inEventRecordAllowed,
                       final boolean inMatchActiveUnit, DataSourceEnum inDataSourceEnum,
                       final boolean inHatchClerkValidation, final boolean inValidateLocation,
                       @Nullable final String inSlotOnCarriage) throws BizViolation {
    // The steps below run in this order on purpose. The role is fixed first because
    // fixNodesIfNeeded checks for ACCESSORY_ON_CHS. The events, rules and node lists are then
    // derived from the final nodes and role.
    super(inNode1, inNode2, inStrictlyValidated);
    // Taken before any node swap, so the master stays the caller's first node even when node1 and
    // node2 are exchanged.
    _masterNode = inNode1;
    _role = inRole;
    _eventRecordAllowed = inEventRecordAllowed;
    _dataSourceEnum = inDataSourceEnum;
    _swipeAllowed = inSwipeAllowed;
    _multipleNodeAllowed = inMultipleEquipmentAllowed;
    _matchActiveUnit = inMatchActiveUnit;
    _hatchClerkValidation = inHatchClerkValidation;
    _validateLocation = inValidateLocation;
    _slotOnCarriage = inSlotOnCarriage;

    //fix the role and nodes if needed
    fixRoleIfNeeded();
    // May throw when a container gets a chassis accessory but has no chassis.
    fixNodesIfNeeded();

    // Need to re-resolve node for Accessory, Accessory on chassis with reversed nodes
    resolveNodes();

    // derive node events
    deriveEvents();

    // derive a validation rule
    deriveRoleInUseValidationRule();

    // derive a validation rule
    deriveNodeInUseValidationRule();

    // find nodes in the same role
    fetchNodesInSameRole();

    // find nodes in use
    fetchNodesInUse();
  }

  /**
   * Unit detach constructor.
   *
   * @throws com.talbero.framework.util.BizViolation
   */
  public EqLinkContext(Node inNode1, Node inNode2, EqUnitRoleEnum inRole, DataSourceEnum inDataSourceEnum) throws BizViolation {
    // Only the nodes are corrected here. The role is not fixed, and the events, validation rules
    // and node lists stay null. All flags stay false.
    super(inNode1, inNode2, false, false);
    _masterNode = inNode1;
    _role = inRole;
    _dataSourceEnum = inDataSourceEnum;

    // Without the role fix, the chassis lookup happens only if the caller already passes
    // ACCESSORY_ON_CHS.
    fixNodesIfNeeded();
  }

  /**
   * Find active nodes with same role hooked to master node.
   *
   */
  private void fetchNodesInSameRole() {
    // Roles other than carriage, accessory and accessory on chassis leave this list empty.
    _nodesInRole = new ArrayList<Node>();

    if ((EqUnitRoleEnum.CARRIAGE.equals(getRole()) || EqUnitRoleEnum.ACCESSORY.equals(getRole())
      || EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(getRole())) ) {
      if (EqUnitRoleEnum.CARRIAGE == getRole()) {

        // For a carriage, only the node directly next to node1 counts, and only if it also holds
        // the carriage role, so the list has at most one entry.
        Node nextNode = getNode1().getNextAttached();

        if (nextNode!= null && EqUnitRoleEnum.CARRIAGE == nextNode.getRole()) {
          _nodesInRole.add(nextNode);
        }
      }
      else
        _nodesInRole = getNode2().getActiveNodesInRole(getRole());
    }
  }

  /**
   * Find active nodes hooked to master node.
   */
  private void fetchNodesInUse() {

    // Stays empty when no branch below adds a node.
    _nodesInUse = new ArrayList<Node>();

    // find all payload and primary eq's assigned for the carriage
    if (EqUnitRoleEnum.CARRIAGE == getRole()) {
      _nodesInUse = getNode2().getActiveNodesInRole(EqUnitRoleEnum.PRIMARY, EqUnitRoleEnum.PAYLOAD);
    }
    else  if(EqUnitRoleEnum.PAYLOAD == getRole() && EqUnitRoleEnum.PRIMARY == getNode1().getRole()) {
      // find all carriage, payloads assigned for bundle/primary
      _nodesInUse = getNode1().getActiveNodesInRole(EqUnitRoleEnum.PAYLOAD, EqUnitRoleEnum.CARRIAGE);
    }
    else {
      // Any other role looks only at node1's next attached node, so the list has at most one
      // entry.
      Node nextNode = getNode1().getNextAttached();

      if (nextNode != null) {
        _nodesInUse.add(nextNode);
      }
    }
  }

  /**
   * Correct nodes to fit the purpose of an attachment/detachment.
   * @throws BizViolation
   */
  private void fixNodesIfNeeded() throws BizViolation {
    // Accessory and payload links arrive in the opposite order, so node1 and node2 are exchanged.
    // After this, node2 is the caller's first node.
    if (EqUnitRoleEnum.ACCESSORY == getRole() || EqUnitRoleEnum.ACCESSORY_ON_CHS == getRole() ||
      EqUnitRoleEnum.PAYLOAD == getRole()) {

      // swapping nodes
      Node node1 = _node1;
      _node1 = _node2;
      _node2 = node1;

    }
    // A container cannot take a chassis accessory directly, so node2 moves on to the container's
    // next node, which is taken as the chassis.
    if (getNode2().getEqClass() == EquipClassEnum.CONTAINER && EqUnitRoleEnum.ACCESSORY_ON_CHS == getRole()) {

      // check to see if there is chasses if not throw biz violation
      Node chsNode = getNode2().getNext();

      if (chsNode == null) {
        throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_NO_CHASSIS_CANNOT_ATTACH_ACCESSORY, null, getNode2().getValue());
      }

      _node2 = getNode2().getNext();
    }
  }

  /**
   * Check the eqLinkNGO status.
   */
  public boolean isSwipeAllowed() {
    return _swipeAllowed;
  }

  public boolean isMultipleNodeAllowed() {
    return _multipleNodeAllowed;
  }

  public boolean isMatchActiveUnit() {
    return _matchActiveUnit;
  }

  public Node getMasterNode() {
    return _masterNode;
  }

  public Value getMasterUnit() {
    return _masterNode.getValue();
  }

  public boolean isHatchClerkValidation(){
    return _hatchClerkValidation;
  }

  @Override
  protected Node resolveNode(@NotNull Node inNode, @NotNull Node inBaseNode) {

    // For a null or PRIMARY role, the node is used as given, without resolution against the base
    // node.
    if (getRole() !=null && getRole() != EqUnitRoleEnum.PRIMARY) {
      return super.resolveNode(inNode, inBaseNode);
    }
    return inNode;
  }

   /**
   * Derive role not in use.
   */
  private void deriveRoleInUseValidationRule() {
     _roleInUseValidationRule = NodeSwipeRule.getRoleInUseValidationRule(this);
  }

   /**
   * Derive eqLinkNGO node in use rule.
   */
  private void deriveNodeInUseValidationRule() {
     _nodeInUseValidationRule = NodeSwipeRule.getNodeInUseValidationRule(this);
  }


  /**
   * A check for a Carriage, Accessory and ACS on the chassis role.
   */
  private void fixRoleIfNeeded() {
    // If either node is a chassis, an ACCESSORY role becomes ACCESSORY_ON_CHS. Every other role is
    // kept.
    fixRoleIfNeeded(getNode1().getEqClass());
    fixRoleIfNeeded(getNode2().getEqClass());
  }

  private void fixRoleIfNeeded(EquipClassEnum inEquipClassEnum) {
    if (inEquipClassEnum == EquipClassEnum.CHASSIS &&
      EqUnitRoleEnum.ACCESSORY == getRole()) {
      _role = EqUnitRoleEnum.ACCESSORY_ON_CHS;
     }
  }

  /**
   * Get a enuip role.
   */
  public EqUnitRoleEnum getRole() {
    return _role;
  }

  /**
   * Get a equipment data source.
   */
  public DataSourceEnum getDataSourceEnum() {
    return _dataSourceEnum;
  }

  /**
   * Derives events.
   */
  private void deriveEvents() {
    // Any role not handled below leaves both events null.
    if (EqUnitRoleEnum.CARRIAGE == _role) {
      _node2Event = EventEnum.UNIT_CARRIAGE_MOUNT; // carriage
      _node1Event = EventEnum.UNIT_MOUNT; // container
    }
    else if (EqUnitRoleEnum.PAYLOAD == _role) {
      // The first payload on node2 fires UNIT_BUNDLE. Any later payload fires UNIT_BUNDLE_ADD.
      _node2Event =  getNode2().getNodesInRole(_role).isEmpty() ?
        EventEnum.UNIT_BUNDLE : EventEnum.UNIT_BUNDLE_ADD;

      _node1Event =  EventEnum.UNIT_BUNDLE_PAYLOAD_ADD;
    }
    else if (EqUnitRoleEnum.ACCESSORY == _role) {
      _node2Event = EventEnum.UNIT_MOUNT;
      _node1Event = EventEnum.UNIT_CTR_ACCESSORY_MOUNT;
    }
    else if (EqUnitRoleEnum.ACCESSORY_ON_CHS == _role) {
      _node2Event = EventEnum.UNIT_MOUNT;
      _node1Event = EventEnum.UNIT_CHS_ACCESSORY_MOUNT;
    }
  }

  /**
   * Get an master node event.
   */
  public EventEnum getNode1Event() {
    return _node1Event;
  }

  /**
   * Get an child node event.
   */
  public EventEnum getNode2Event() {
    return _node2Event;
  }

  /**
   * A eqLinkNGO role validation rule enum.
   */
  public NodeSwipeRule getRoleInUseValidationRule() {
    return _roleInUseValidationRule;
  }

  /**
   * Get the tip node which was processed by an eqLinkNGO process.
   *
   * @return an node in process of an eqLinkNGO, never null (default to node1)
   */
  public Node getReturnNode() {
    // For a carriage, the tip is node2. For every other role it is node1.
    return EqUnitRoleEnum.CARRIAGE == getRole() ? getNode2() : getNode1();
  }

  /**
   * A collection of nodes with the same functional role.
   */
  public Collection<Node> getNodesInSameRole() {

    // Read-only view. After the detach constructor the list is null.
    return Collections.unmodifiableCollection(_nodesInRole);
  }

  /**
   * Find eq nodes in use depending on role.
   */
  public Collection<Node> getNodesInUse() {

    return Collections.unmodifiableCollection(_nodesInUse);
  }

  /**
   * Get an unit detach validation rule.
   */
  public NodeSwipeRule getNodeInUseValidationRule() {
    return _nodeInUseValidationRule;
  }

  /**
   * To post an event in the repository
   */
  public boolean isEventRecordAllowed() {
    return _eventRecordAllowed;
  }

  /**
   * Need only for EI where the master node has child nodes attached
   *
   * @return if an given eqUnits are already attached
   */
  public boolean isAlreadyLinked() {
    // Compares only the node directly attached next to node1, not the whole chain.
    return getNode1().getNextAttached() != null && getNode1().getNextAttached().equals(getNode2());
  }

  /**
   * Return true if validation of location is needed
   */
  public boolean validateLocation() {
    return _validateLocation;
  }

  public String getSlotOnCarriage() {
    return _slotOnCarriage;
  }
}
