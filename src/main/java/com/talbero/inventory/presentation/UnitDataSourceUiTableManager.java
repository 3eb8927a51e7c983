/*
 * Lists property-source rows whose applied-to entity and key match any of six records reached from
 * one unit facility visit: the visit, its unit, the unit's equipment, its primary equipment state,
 * its goods and the goods' hazards. Each key is resolved by a chain of field lookups that starts
 * from the first element of the parent command's "source" list. Each private getter walks its
 * chain again from the start, so one createQuery call repeats the visit and unit lookups several
 * times.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit Shared Data source
 *
 */

public class UnitDataSourceUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();

        // Each junction pairs an entity name with a key, so a key only matches rows recorded
        // against that entity.
        Junction ufvPredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "UnitFacilityVisit")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, getUfvGkey()));

        Junction unitPredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Unit")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, getUnitGkey()));

        //Get Container Key
        Serializable eqGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), InventoryField.UNIT_EQUIPMENT);
        // The equipment key, read from the unit's UNIT_EQUIPMENT field, is matched under the
        // entity name "Container".
        Junction eqPredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Container")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, eqGkey));

        Junction eqStatePredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "EquipmentState")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, getEqsGkey()));

        //Get GoodsBase Key
        Junction goodsPredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, getGdsGkey()));

        // Goods rows may be recorded under either "GoodsBase" or "GoodsBl". Adding this OR into
        // goodsPredicate gives: key equals the goods key AND entity is one of the two.
        Junction goodsBaseBlPredicate = PredicateFactory.disjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "GoodsBase")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "GoodsBl"));
        goodsPredicate.add(goodsBaseBlPredicate);

        //Get Hazards Key
        Junction hazardsPredicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Hazards")).
                add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, getHazardsGkey()));

        // A row passes if it matches any one of the six entity-and-key pairs.
        query.addDqPredicate(PredicateFactory.disjunction().
                add(ufvPredicate).
                add(unitPredicate).
                add(eqPredicate).
                add(eqStatePredicate).
                add(goodsPredicate).
                add(hazardsPredicate));

        return query;


    }



    /**
     * Needs a parent VariformUiCommand whose "source" list holds at least one element; the first
     * element is used as the visit key.
     */
    private Serializable getUfvGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = this.getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            com.talbero.framework.presentation.command.VariformUiCommand parentCommand = (VariformUiCommand)parent;
            gkeys = (List<Serializable>)parentCommand.getAttribute("source");
        }
        return gkeys.get(0);
    }

    /**
     * Every other chain after the visit key starts here: visit, then unit.
     */
    private Serializable getUnitGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
    }

    private Serializable getGdsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), InventoryField.UNIT_GOODS);
    }

    /**
     * Goes visit, then unit, then goods, then hazards, so each call runs three lookups.
     */
    private Serializable getHazardsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("GoodsBase", getGdsGkey(), InventoryField.GDS_HAZARDS);
    }

    /**
     * Read straight from the visit's primary equipment-state field, not through the unit.
     */
    private Serializable getEqsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_PRIMARY_EQS_GKEY);
    }

}
