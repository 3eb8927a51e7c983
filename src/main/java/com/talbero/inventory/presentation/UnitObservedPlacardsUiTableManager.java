/*
 * Limits a shared table to the observed placards of one unit. createQuery adds an equality
 * predicate on the placard's unit field. The unit key is looked up from the unit facility visit
 * whose key is the first entry of the parent command's "source" attribute.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitObservedPlacardsUiTableManager extends DefaultSharedUiTableManager {

  @Override
  public DataQuery createQuery() {
    DomainQuery dataQuery = (DomainQuery) super.createQuery();
    dataQuery.addDqPredicate(PredicateFactory.eq(UnitField.OBSPLACARD_UNIT, getUnitGkey()));
    return dataQuery;
  }

  private Serializable getUfvGkey() {
    List<Serializable> gkeys = new ArrayList<Serializable>();
    Object parent = getAttribute("parent");
    if (parent != null && parent instanceof VariformUiCommand) {
      VariformUiCommand parentCommand = (VariformUiCommand) parent;
      gkeys = (List<Serializable>) parentCommand.getAttribute("source");
    }
    // Only the first visit key is used, and any further keys in the source list are ignored.
    return gkeys.get(0);
  }

  private Serializable getUnitGkey() {
    // Reads the visit's UFV_UNIT_GKEY field through the presentation utilities. The lookup runs
    // again every time createQuery is called.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
  }

}
