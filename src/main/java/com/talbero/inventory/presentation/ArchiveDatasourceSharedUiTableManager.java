/*
 * Builds the data query for a table of archived property sources tied to an archived unit visit.
 * createQuery takes the inspector controller from the table's "parent" command and reads the
 * original gkeys of the visit, its unit, its goods and the unit's hazards. It then adds one OR
 * predicate, and each branch matches an applied-to entity name together with the original primary
 * key read for that entity. When the parent command or its controller is missing, an empty
 * NullDataQuery is returned instead.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.presentation.inspector.ArchiveUnitInspectorController;

import java.io.Serializable;

public class ArchiveDatasourceSharedUiTableManager extends DefaultSharedUiTableManager {
  @Override
  public DataQuery createQuery() {
    VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
    // Either missing link means there is no inspected record to filter by, so an empty query is
    // returned rather than the unfiltered base query.
    if (parent == null) {
      return NullDataQuery.create();
    }
    ArchiveUnitInspectorController inspector =
            (ArchiveUnitInspectorController) parent.getAttribute("controller");
    if (inspector == null) {
      return NullDataQuery.create();
    }
    Serializable arUfvOriginalGkey = (Serializable) inspector.getFieldValueBelongingToEntity(
            "ArchiveUnitFacilityVisit", InventoryArchiveField.AR_UFV_ORIGINAL_GKEY);
    // Compound ids go from the visit to a related record before reading its original gkey. The
    // hazards id nests twice: visit to unit, then unit hazards to original gkey.
    Serializable arUnitOriginalGkey = (Serializable) inspector.getFieldValueBelongingToEntity(
            "ArchiveUnitFacilityVisit", MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UFV_UNIT, InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY));
    Serializable arGdsOriginalGkey = (Serializable) inspector.getFieldValueBelongingToEntity(
            "ArchiveUnitFacilityVisit", MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_GOODS, InventoryArchiveField.AR_GDS_ORIGINAL_GKEY));
    MetafieldId hzrdOrgGkeyId = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UNIT_HAZARDS, InventoryArchiveField.AR_HZRD_ORIGINAL_GKEY);
    Serializable arHazardsGkey = (Serializable) inspector.getFieldValueBelongingToEntity(
            "ArchiveUnitFacilityVisit", MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UFV_UNIT, hzrdOrgGkeyId));
    Serializable eqsGkey = (Serializable) inspector.getFieldValueBelongingToEntity("Equipment", ArgoRefField.EQ_GKEY);
    // The superclass query is reused and narrowed by the predicate added below.
    DomainQuery dq = (DomainQuery) super.createQuery();
    // Each branch pairs an entity name with a key, so a key value is compared only against rows
    // recorded for that entity type. For example, a row with applied-to entity "Unit" matches only
    // when its primary key equals arUnitOriginalGkey.
    Junction arUfvPredicate = PredicateFactory.conjunction()
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "UnitFacilityVisit"))
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, arUfvOriginalGkey));
    Junction arUnitPredicate = PredicateFactory.conjunction()
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Unit"))
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, arUnitOriginalGkey));
    // The equipment predicate is built but not included in the disjunction below.
    Junction eqPredicate = PredicateFactory.conjunction()
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Container"))
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, eqsGkey));
    Junction arGoodsPredicate = PredicateFactory.conjunction()
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "GoodsBase"))
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, arGdsOriginalGkey));
    Junction arHazardsPredicate = PredicateFactory.conjunction()
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_ENTITY, "Hazards"))
            .add(PredicateFactory.eq(ArgoArchiveField.AR_PRPSRC_APPLIED_TO_PRIMARY_KEY, arHazardsGkey));
    // A row matching any one of the four branches is included, because the branches are joined by
    // OR.
    dq.addDqPredicate(PredicateFactory.disjunction()
            .add(arUfvPredicate)
            .add(arUnitPredicate)
            .add(arGoodsPredicate)
            .add(arHazardsPredicate));
    return dq;
  }

}
