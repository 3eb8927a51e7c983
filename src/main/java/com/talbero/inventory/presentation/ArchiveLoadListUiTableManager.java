/*
 * Builds the query for an archived load list table. It keeps archived unit visits whose intended
 * outbound carrier visit is the one shown in the parent inspector, and leaves out those already
 * positioned on that vessel. The carrier visit gkey comes from the inspector's ArchiveVisitDetails
 * entity. An empty NullDataQuery is returned when the parent command or its controller is missing.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;

import java.io.Serializable;

public class ArchiveLoadListUiTableManager extends DefaultSharedUiTableManager {
  @Override
  public DataQuery createQuery() {
    VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
    if (parent == null) {
      return NullDataQuery.create();
    }
    ICarinaInspectorController inspector = (ICarinaInspectorController) parent.getAttribute("controller");
    if (inspector == null) {
      return NullDataQuery.create();
    }
    MetafieldId arCvGkeyFieldId = ArgoArchiveField.AR_CVD_CV_GKEY;
    Serializable arCvGkey =
            (Serializable) inspector.getFieldValueBelongingToEntity(
                    "ArchiveVisitDetails", arCvGkeyFieldId);
    DomainQuery dq = (DomainQuery) super.createQuery();
    // The OR is the negation of being on a vessel with this carrier key. A unit with location type
    // VESSEL and location gkey equal to arCvGkey fails both branches and is left out, while a unit
    // in the yard passes the first branch.
    dq.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_GKEY, arCvGkey))
            .addDqPredicate(PredicateFactory.disjunction()
                    .add(PredicateFactory.ne(ArchiveUnitField.AR_UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
                    .add(PredicateFactory.ne(ArchiveUnitField.AR_UFV_POS_LOC_GKEY, arCvGkey)));
    return dq;
  }
}
