/*
 * Builds the query for an archived onboard table: archived unit visits positioned on a vessel
 * whose location gkey equals the carrier visit gkey of the parent inspector's ArchiveVisitDetails
 * entity. A missing parent command or controller yields an empty NullDataQuery.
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
import com.talbero.inventory.business.api.ArchiveUnitField;

import java.io.Serializable;

public class ArchiveOnboardUiTableManager extends DefaultSharedUiTableManager {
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
    // The carrier visit gkey doubles as the vessel location gkey that positioned units point to.
    Serializable arCvGkey =
            (Serializable) inspector.getFieldValueBelongingToEntity(
                    "ArchiveVisitDetails", arCvGkeyFieldId);
    DomainQuery dq = (DomainQuery) super.createQuery();
    // The two predicates are added separately, so both must hold. Together they are the exact
    // opposite of the load list's OR filter, which keeps only units not on this vessel.
    dq.addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
            .addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UFV_POS_LOC_GKEY, arCvGkey));
    return dq;
  }
}
