package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.util.ILinkContext;
import com.talbero.argo.business.util.INodeLinkedList;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.attach.AbstractEqNode;
import com.talbero.inventory.business.units.attach.EqLinkContext;
import com.talbero.inventory.business.units.attach.IEqLinkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A unit as a node of the equipment link, keyed by its equipment. The link itself is kept by the units
 * (their carriage, related unit, role and combo): the node reads it from them and links and unlinks
 * through them.
 */
public class UnitNode extends AbstractEqNode<UnitNode, Unit, Equipment> {

  public UnitNode(Unit inUnit) {
    super(inUnit.getUnitEquipment(), inUnit);
  }

  public UnitNode(Equipment inEq) {
    super(inEq, null);
  }

  public Unit getUnit() {
    return getValue();
  }

  @Override
  public EquipClassEnum getEqClass() {
    return getKey() == null ? null : getKey().getEqClass();
  }

  @Override
  public EqUnitRoleEnum getRole() {
    return getUnit() == null ? null : getUnit().getUnitEqRole();
  }

  /** The carriage of the unit, else the unit it is attached to. */
  @Override
  public UnitNode getNext() {
    Unit unit = getUnit();
    Unit next = unit == null ? null : unit.getCarriageUnit() != null ? unit.getCarriageUnit() : unit.getUnitRelatedUnit();
    return next == null ? null : new UnitNode(next);
  }

  @Override
  public Collection<UnitNode> getNodesInRole(EqUnitRoleEnum inRole) {
    List<UnitNode> nodes = new ArrayList<UnitNode>();
    if (getUnit() != null) {
      for (Unit unit : getUnit().getAttachedUnits(inRole)) {
        nodes.add(new UnitNode(unit));
      }
    }
    return nodes;
  }

  /** Attaches the other equipment of the context to the master unit, the unit doing the swiping. */
  @Override
  public void link(ILinkContext<UnitNode, Unit, Equipment> inContext) throws BizViolation {
    validateLink(inContext);
    beforeLinking(inContext);
    EqLinkContext<UnitNode, Unit, Equipment> context = (EqLinkContext<UnitNode, Unit, Equipment>) inContext;
    UnitNode master = context.getMasterNode();
    UnitNode other = master.equals(context.getNode1()) ? context.getNode2() : context.getNode1();
    Unit attached = master.getUnit().attachEquipment(other.getKey(), context.getRole(), context.isSwipeAllowed(), true,
        context.isEventRecordAllowed(), context.isMultipleNodeAllowed(), context.getSlotOnCarriage());
    if (other.getUnit() == null) {
      other.setValue(attached);
    }
    afterLinking(inContext);
  }

  /** The unit swipes what is in the way itself when it attaches. */
  @Override
  protected void beforeLinking(ILinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
  }

  /** Gives the unit the context's role: the carriage for a carriage, else node1. */
  protected void reviseRolePostAttach(IEqLinkContext<UnitNode, Unit, Equipment> inContext) {
    UnitNode node = EqUnitRoleEnum.CARRIAGE.equals(inContext.getRole()) ? inContext.getNode2() : inContext.getNode1();
    if (node.getUnit() != null) {
      node.getUnit().setUeEqRole(inContext.getRole());
    }
  }

  /** Puts the container on the slot of its carriage that the context names. */
  public void doOtherUpdatesPostLink(IEqLinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
    if (inLinkContext instanceof EqLinkContext) {
      String slot = ((EqLinkContext<UnitNode, Unit, Equipment>) inLinkContext).getSlotOnCarriage();
      Unit ctr = inLinkContext.getNode1().getUnit();
      if (slot != null && ctr != null && ctr.getUnitActiveUfv() != null) {
        ctr.getUnitActiveUfv().updateSlotOnCarriage(slot);
      }
    }
  }

  /** Detaches the unit from the units it is linked to. */
  @Override
  public void detach() throws BizViolation {
    if (getUnit() != null) {
      getUnit().detach();
    }
  }

  /** Detaches the unit from the unit of the context, which must be linked to it. */
  @Override
  public void detach(UnlinkContext inContext) throws BizViolation {
    Unit unit = getUnit();
    Unit from = ((UnitNode) inContext.getNode()).getUnit();
    if (!isLinked(unit, from) && !isLinked(from, unit)) {
      throw BizViolation.create(InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED, null, unit.getUnitId(), from.getUnitId());
    }
    unit.detach(from, null, true);
  }

  private static boolean isLinked(Unit inUnit, Unit inTo) {
    return inTo.equals(inUnit.getCarriageUnit()) || inTo.equals(inUnit.getUnitRelatedUnit());
  }

  /** Detaches the unit from the units it is linked to; a refusal is a failure here. */
  @Override
  public void unlink() {
    try {
      detach();
    } catch (BizViolation bv) {
      throw BizFailure.wrap(bv);
    }
  }

  @Override
  protected UnitNode findNodeByKey(ILinkContext<UnitNode, Unit, Equipment> inLinkContext, Equipment inEq) {
    List<Unit> units = EquipmentState.findLiveUnits(inEq);
    return units.isEmpty() ? null : new UnitNode(units.get(0));
  }

  @Override
  protected Unit createValue(Equipment inEq) {
    return Unit.createContainerizedUnit(null, ContextHelper.getThreadComplex(), null, null, inEq, null);
  }

  /** A unit's links are kept in its combo, not in a list of nodes. */
  @Override
  protected INodeLinkedList internalCreateParent() {
    return null;
  }

  @Override
  public boolean equals(Object inObject) {
    if (!(inObject instanceof UnitNode)) {
      return false;
    }
    UnitNode other = (UnitNode) inObject;
    return getUnit() != null ? getUnit().equals(other.getUnit()) : other.getUnit() == null && getKey() != null && getKey().equals(other.getKey());
  }

  @Override
  public int hashCode() {
    return getUnit() != null ? getUnit().hashCode() : getKey() == null ? 0 : getKey().hashCode();
  }
}
