package com.talbero.inventory.business.units;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of a piece of equipment within one operator: its operator, owner, grade, damages and
 * where it was last seen. There is one per equipment and operator.
 */
public class EquipmentState extends EquipmentStateHbr implements LogicalEntity {

  public static EquipmentState findEquipmentState(Equipment inEquipment, Operator inOperator) {
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsEquipment"), inEquipment))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsOperator"), inOperator));
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    return list.isEmpty() ? null : (EquipmentState) list.get(0);
  }

  public static EquipmentState findOrCreateEquipmentState(Equipment inEquipment, Operator inOperator) {
    EquipmentState eqs = findEquipmentState(inEquipment, inOperator);
    if (eqs == null) {
      eqs = new EquipmentState();
      eqs.setEqsEquipment(inEquipment);
      eqs.setEqsOperator(inOperator);
      eqs.setEqsEqOperator(inEquipment.getEquipmentOperator());
      eqs.setEqsEqOwner(inEquipment.getEquipmentOwner());
      HibernateApi.getInstance().save(eqs);
    }
    return eqs;
  }

  /** The state of the unit equipment's equipment in the current operator, taking the unit equipment's grade and damages. */
  public static EquipmentState createEquipmentStateFromUe(UnitEquipment inUe) {
    EquipmentState eqs = findOrCreateEquipmentState(inUe.getUeEquipment(), ContextHelper.getThreadOperator());
    eqs.setEqsGradeID(inUe.getUeGradeID());
    eqs.setEqsDamages(inUe.getUeDamages());
    inUe.setUeEquipmentState(eqs);
    return eqs;
  }

  /** Gives the new unit equipment the equipment state the old one had. */
  public static void restoreEquipmentState(UnitEquipment inOldUe, UnitEquipment inNewUe) {
    if (inOldUe != null && inNewUe != null && inOldUe.getUeEquipmentState() != null) {
      inNewUe.setUeEquipmentState(inOldUe.getUeEquipmentState());
    }
  }

  public static ScopedBizUnit getEqOperator(Equipment inEquipment) {
    EquipmentState eqs = findEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    return eqs != null && eqs.getEqsEqOperator() != null ? eqs.getEqsEqOperator() : inEquipment.getEquipmentOperator();
  }

  public static ScopedBizUnit getEqOwner(Equipment inEquipment) {
    EquipmentState eqs = findEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    return eqs != null && eqs.getEqsEqOwner() != null ? eqs.getEqsEqOwner() : inEquipment.getEquipmentOwner();
  }

  public static EquipmentState upgradeEqOperator(Equipment inEquipment, ScopedBizUnit inOperator, DataSourceEnum inDataSource) {
    return upgradeEqOperator(inEquipment, inOperator, inDataSource, Boolean.TRUE, Boolean.FALSE);
  }

  /**
   * Makes the business unit the equipment's operator in the current operator (the previous one is
   * kept); when asked to, also its owner if it has none.
   */
  public static EquipmentState upgradeEqOperator(Equipment inEquipment, ScopedBizUnit inOperator, DataSourceEnum inDataSource,
                                                 Boolean inUpgradeOperator, Boolean inUpgradeOwner) {
    EquipmentState eqs = findOrCreateEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    if (inOperator != null && !Boolean.FALSE.equals(inUpgradeOperator)) {
      eqs.upgradeEquipmentOperator(inOperator, inDataSource);
    }
    if (inOperator != null && Boolean.TRUE.equals(inUpgradeOwner) && eqs.getEqsEqOwner() == null) {
      eqs.setEqsEqOwner(inOperator);
    }
    return eqs;
  }

  /** Makes the business unit the equipment's owner in the current operator. */
  public static EquipmentState upgradeEqOwner(Equipment inEquipment, ScopedBizUnit inOwner, DataSourceEnum inDataSource) {
    EquipmentState eqs = findOrCreateEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    if (inOwner != null) {
      eqs.setEqsEqOwner(inOwner);
    }
    return eqs;
  }

  public void upgradeEquipmentOperator(ScopedBizUnit inOperator, DataSourceEnum inDataSource) {
    if (inOperator != null && !inOperator.equals(getEqsEqOperator())) {
      setEqsEqPreviousOperator(getEqsEqOperator());
      setEqsEqOperator(inOperator);
    }
  }

  /** Takes over what the other state knows and this one does not. */
  public void mergeWith(EquipmentState inOther) {
    if (getEqsEqOperator() == null) {
      setEqsEqOperator(inOther.getEqsEqOperator());
    }
    if (getEqsEqOwner() == null) {
      setEqsEqOwner(inOther.getEqsEqOwner());
    }
    if (getEqsGradeID() == null) {
      setEqsGradeID(inOther.getEqsGradeID());
    }
    if (getEqsDamages() == null) {
      setEqsDamages(inOther.getEqsDamages());
    }
    if (getEqsLastPosName() == null) {
      setEqsLastPosName(inOther.getEqsLastPosName());
      setEqsLastPosLocType(inOther.getEqsLastPosLocType());
    }
  }

  static List findAllForOperator(Serializable inOprGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsOperator.oprGkey"), inOprGkey));
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  static List<Unit> findLiveUnits(Equipment inEquipment) {
    DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueEquipment"), inEquipment))
        .addDqPredicate(PredicateFactory.in(MetafieldIdFactory.valueOf("unitVisitState"), Unit.LIVE_STATES.toArray()));
    List<Unit> units = new ArrayList<Unit>();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      units.add((Unit) o);
    }
    return units;
  }

  /** The key of the unit equipment that carries the equipment on its active unit (of the state's operator), or null when none does. */
  public Serializable getEqsUnitEquipmentTableKey() {
    Unit ue = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUeUsingEqInAnyRole(getEqsOperator(), ContextHelper.getThreadComplex(), getEqsEquipment());
    return ue == null ? null : ue.getUeGkey();
  }

  /** The damage severity of the unit equipment that carries the equipment on its active unit (of the state's operator), or null when none does. */
  public EqDamageSeverityEnum getEqsDamageSeverity() {
    Unit ue = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUeUsingEqInAnyRole(getEqsOperator(), ContextHelper.getThreadComplex(), getEqsEquipment());
    return ue == null ? null : ue.getUeDamageSeverity();
  }

  public String getHumanReadableKey() {
    return getEqsEquipment().getEqIdFull();
  }

  public LogicalEntityEnum getLogicalEntityType() {
    return LogicalEntityEnum.EQ;
  }

  /** The ids of the holds and permissions applied on the equipment state and still in force, comma separated. */
  public String getEqsHoldOrPermName() {
    return Unit.flagIds(this, true);
  }

  public static PredicateIntf formEqsHoldOrPermNamePredicate(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue) {
    return Unit.formIdListPredicate(inField, inVerb, inValue);
  }
}
