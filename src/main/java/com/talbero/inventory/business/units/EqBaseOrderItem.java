package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

/**
 * A line of an equipment order: the equipment type, condition and grade it asks for and the
 * weights the equipment must meet.
 */
public class EqBaseOrderItem extends EqBaseOrderItemHbr implements IArchiveable {

  public static EqBaseOrderItem hydrate(Long inGkey) {
    return inGkey == null ? null : (EqBaseOrderItem) HibernateApi.getInstance().load(EqBaseOrderItem.class, inGkey);
  }

  /** The attributes the item asks for, as the order item lists show it: its equipment type, condition and grade ids (those it has). */
  public String getEqboiAttributesArray() {
    StringBuilder attributes = new StringBuilder(getEqoiSampleEquipType() == null ? "" : getEqoiSampleEquipType().getEqtypId());
    attributes.append(getEqoiEqCondition() == null ? "" : " " + getEqoiEqCondition().getEqcondId());
    return attributes.append(getEqoiEqGrade() == null ? "" : " " + getEqoiEqGrade().getEqgrdId()).toString().trim();
  }

  /** The units that arrived or depart against this item. */
  public DomainQuery getUnitsReceivedForOrderItemDQ() {
    return QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(Unit.field("ueDepartureOrderItem"), this));
  }

  public void validateUnitMatchesForLoadOut(UnitFacilityVisit inUfv) throws BizViolation {
    EquipType ordered = getEqoiSampleEquipType();
    Unit unit = inUfv.getUfvUnit();
    EquipType actual = unit.getPrimaryEq() == null ? null : unit.getPrimaryEq().getEqEquipType();
    if (ordered != null && actual != null && !ordered.equals(actual)) {
      throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_EQ_TYPE, null, unit.getUnitId(), actual.getEqtypId(), ordered.getEqtypId());
    }
  }

  public void validateUnitEquipmentCondition(UnitEquipment inUe) throws BizViolation {
    if (getEqoiEqCondition() != null && !getEqoiEqCondition().equals(inUe.getUeConditionID())) {
      throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_ORDER, null, inUe.getHumanReadableKey());
    }
  }

  public void validateUnitEquipmentGrade(UnitEquipment inUe) throws BizViolation {
    if (getEqoiEqGrade() != null && !getEqoiEqGrade().equals(inUe.getUeGradeID())) {
      throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_ORDER, null, inUe.getHumanReadableKey());
    }
  }

  public Class getArchiveClass() {
    return ArchiveEqBaseOrderItem.class;
  }

  public boolean doArchive() {
    return true;
  }
}
