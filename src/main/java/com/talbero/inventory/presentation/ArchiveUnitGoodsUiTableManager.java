/*
 * Builds the query for a table of goods declarations of an archived unit. Keys are resolved
 * through a chain of field reads. The first "source" key of the parent command is the archive unit
 * visit, its unit field gives the archive unit, and that unit's goods field gives the archive
 * goods key used in the predicate. getHazardsGkey and getEqsGkey follow the same chain to reach
 * other fields.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArchiveUnitGoodsUiTableManager extends DefaultSharedUiTableManager {
  @Override
  public DataQuery createQuery() {
    final DomainQuery dataQuery = (DomainQuery) super.createQuery();
    // The goods key is resolved through the visit-to-unit-to-goods chain each time the query is
    // created.
    dataQuery.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_GDSDECL_ARCHIVE_GOODS, getArchiveGdsGkey()));
    return dataQuery;
  }

  /**
   * Returns the first gkey of the parent command's "source" list.
   */
  private Serializable getArchiveUfvGkey() {
    List<Serializable> gkeys = new ArrayList<Serializable>();
    Object parent = getAttribute("parent");
    if (parent != null && parent instanceof VariformUiCommand) {
      VariformUiCommand parentCommand = (VariformUiCommand) parent;
      gkeys = (List<Serializable>) parentCommand.getAttribute("source");
    }
    return gkeys.get(0);
  }

  /**
   * Each getter resolves its chain again on every call; no key is stored between calls.
   */
  public Serializable getArchiveUnitGkey() {
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", getArchiveUfvGkey(), InventoryArchiveField.AR_UFV_UNIT);
  }

  public Serializable getArchiveGdsGkey() {
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnit", getArchiveUnitGkey(), InventoryArchiveField.AR_ARCHIVE_UNIT_GOODS);
  }

  public Serializable getHazardsGkey() {
    // Extends the goods chain one step further, from the archive goods record to its hazards
    // field.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveGoodsBase", getArchiveGdsGkey(), InventoryArchiveField.AR_GDS_ARCHIVE_HAZARDS);
  }

  public Serializable getEqsGkey() {
    // Reads the primary equipment gkey directly from the visit, without going through the unit.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", getArchiveUfvGkey(), UnitField.UFV_PRIMARY_EQS_GKEY);
  }
}
