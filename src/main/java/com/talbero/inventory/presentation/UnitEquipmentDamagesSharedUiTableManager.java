/*
 * Lists damage items belonging to the damages of the unit behind a unit facility visit. The visit
 * key comes from the parent command's "source" list and is turned into a unit key. A subquery on
 * Unit then selects that unit's damages field, which limits the table's base query.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitEquipmentDamagesSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery()  {

        // Selects UE_DAMAGES from Unit rows whose UE_GKEY equals the resolved unit key.
        DomainQuery dmgsQuery = QueryUtils.createDomainQuery("Unit")
                        .addDqField(InventoryField.UE_DAMAGES)
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UE_GKEY, getSourceUnitGkey()));


        DomainQuery query = (DomainQuery) super.createQuery();
        // Keeps only damage items whose DMGITEM_DMGS value appears in the subquery result.
        query.addDqPredicate(PredicateFactory.subQueryIn(dmgsQuery, InventoryField.DMGITEM_DMGS));
        return query;
    }

    /**
     * The unit key resolved from the first "source" key of the parent command.
     */
    private Serializable getSourceUnitGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = this.getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand)parent;
            gkeys = (List<Serializable>)parentCommand.getAttribute("source");
        }
        return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", gkeys.get(0), UnitField.UFV_UNIT_GKEY);
    }

    /**
     * Edits to a UnitFacilityVisit also count as affecting this table, since the shown unit is
     * derived from the visit.
     */
    @Override
    public boolean isAffectedByEntity(String inEntityName) {
        return (super.isAffectedByEntity(inEntityName) || "UnitFacilityVisit".equals(inEntityName));
    }
}
