/*
 * Restricts a shared table's query to the hazards record of the goods carried by the unit the
 * table was opened for. createQuery takes the query built by the parent class and adds one
 * equality predicate. The predicate's value comes from a chain of lookups: a unit facility visit
 * key, then that visit's unit, then the unit's goods, then the goods' hazards. Each step returns
 * null as soon as the step before it does, so with no source key the predicate is built with a
 * null value.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UnitHazardousCargoUiTableManager extends DefaultSharedUiTableManager {
  @Override
  public DataQuery createQuery() {
    @SuppressWarnings("deprecation") DomainQuery dq = (DomainQuery) super.createQuery();
    // The hazards key is resolved again each time a query is created, so it follows whichever
    // source attributes are set at that moment.
    dq.addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, getHazardsGkey()));
    return dq;
  }

  @Nullable
  private Serializable getUfvGkey() {
    // Looks for the visit key in four places, in order: this manager's own "source" attribute, the
    // parent command's "source", the parent read as a plain attribute holder, and finally a source
    // form controller's entity key. Only the first element of a source list is used, and a null or
    // empty list counts as not found.
    List<Serializable> gkeys = (List) getAttribute("source");
    Serializable ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    if (ufvGkey == null) {
      Object parent = getAttribute("parent");
      if (parent != null && parent instanceof VariformUiCommand) {
        VariformUiCommand parentCommand = (VariformUiCommand) parent;
        gkeys = (List) parentCommand.getAttribute("source");
        ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
      }
      // Runs only when the command lookup found nothing, so a parent that holds attributes but is
      // not a VariformUiCommand is still read.
      if (ufvGkey == null && parent != null && parent instanceof IAttributeHolder) {
        IAttributeHolder parentVh = (IAttributeHolder) parent;
        gkeys = (List) parentVh.getAttribute("source");
        ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
      }
    }
    if (ufvGkey == null) {
      // This last fallback covers tables opened from a form rather than from a selection.
      if (getAttribute("sourceFormController") != null) {
        FormController sourceFormController = (FormController) getAttribute("sourceFormController");
        ufvGkey = sourceFormController.getEntityGkey();
      }
    }
    return ufvGkey;
  }

  @Nullable
  private Serializable getUnitGkey() {
    Serializable ufvGkey = getUfvGkey();
    // The visit's UFV_UNIT_GKEY field gives the unit key. The next two methods follow the same
    // pattern to reach the goods and then the hazards.
    return ufvGkey == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
  }

  @Nullable
  private Serializable getGdsGkey() {
    Serializable unitGkey = getUnitGkey();
    return unitGkey == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", unitGkey, InventoryField.UNIT_GOODS);
  }

  @Nullable
  private Serializable getHazardsGkey() {
    Serializable gdsGkey = getGdsGkey();
    return gdsGkey == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("GoodsBase", gdsGkey, InventoryField.GDS_HAZARDS);
  }

}
