/*
 * Lists the notices that apply to one unit. The parent's query is narrowed twice: to notices whose
 * applied-to class is the unit entity, and to those whose applied-to natural id is among the ids
 * returned by a subquery. That subquery selects the unit id of the unit whose key is read from the
 * visit named first in the parent command's "source" attribute.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitNoticesSharedUiTableManager extends AbstractSharedUiTableManager {

  @Override
  public DataQuery createQuery() {
    DomainQuery dq = (DomainQuery) super.createQuery();
    dq.addDqPredicate(PredicateFactory.eq(ServicesField.NOTICE_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT));
    // Notices refer to a unit by its natural id rather than its key, so the subquery translates
    // the unit key into UNIT_ID.
    DomainQuery innerQuery = QueryUtils.createDomainQuery("Unit").addDqField(InventoryField.UNIT_ID).addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_GKEY, getUnitGkey()));
    dq = dq.addDqPredicate(PredicateFactory.subQueryIn(innerQuery, ServicesField.NOTICE_APPLIED_TO_NATURAL_ID));
    return dq;
  }

  private Serializable getUfvGkey() {
    List<Serializable> gkeys = new ArrayList<Serializable>();
    Object parent = getAttribute("parent");
    if (parent != null && parent instanceof VariformUiCommand) {
      VariformUiCommand parentCommand = (VariformUiCommand) parent;
      gkeys = (List<Serializable>) parentCommand.getAttribute("source");
    }
    // Only the first key of the parent command's source list is used, the same lookup as in the
    // move history and placard tables.
    return gkeys.get(0);
  }

  private Serializable getUnitGkey() {
    // The visit's UFV_UNIT_GKEY field supplies the key that the subquery matches against.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
  }

}
