package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.units.EquipmentState;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: the business unit manager (bean "bizUnitManager") over the stand-in store. */
public class BizUnitManager implements IBizUnitManager {

  /** The gkey of the equipment's state in the current operator, made when there is none. */
  public Serializable findOrCreateEquipmentState(Equipment inEquipment) {
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipmentState")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsEquipment"), inEquipment))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsOperator"), ContextHelper.getThreadOperator())));
    if (!found.isEmpty()) {
      return ((EquipmentState) found.get(0)).getEqsGkey();
    }
    EquipmentState eqs = new EquipmentState();
    eqs.setEqsEquipment(inEquipment);
    eqs.setEqsOperator(ContextHelper.getThreadOperator());
    return HibernateApi.getInstance().save(eqs);
  }

  public ScopedBizUnit findOrCreateScopedBizUnit(String inId, BizRoleEnum inRole) {
    return ScopedBizUnit.findOrCreateScopedBizUnit(inId, inRole);
  }

  public void upgradeEqOperator(Serializable inEqsGkey, ScopedBizUnit inOperator, DataSourceEnum inDataSource) {
    HibernateApi.getInstance().load(EquipmentState.class, inEqsGkey).upgradeEquipmentOperator(inOperator, inDataSource);
  }

  public void upgradeEqOwner(Serializable inEqsGkey, ScopedBizUnit inOwner, DataSourceEnum inDataSource) {
    HibernateApi.getInstance().load(EquipmentState.class, inEqsGkey).setEqsEqOwner(inOwner);
  }
}
