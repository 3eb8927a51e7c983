package com.talbero.argo.business.api;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: the equipment state manager (bean "equipStateManager"): purging deletes the equipment's states. */
public class EquipStateManager implements IEquipStateManager {

  public void purgeEqState(Equipment inEquipment) throws BizViolation {
    for (Object eqs : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipmentState")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsEquipment"), inEquipment)))) {
      HibernateApi.getInstance().delete(eqs);
    }
  }
}
