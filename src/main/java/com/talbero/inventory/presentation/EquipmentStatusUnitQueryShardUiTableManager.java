/*
 * Lists the unit facility visits of every unit whose equipment is tied to the equipment state
 * shown in the parent form. It builds its own two-level query instead of narrowing
 * super.createQuery(). An inner query on Unit picks UE_UNIT for rows whose equipment state
 * matches, and the outer query keeps the visits whose unit is in that set.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

public class EquipmentStatusUnitQueryShardUiTableManager extends DefaultSharedUiTableManager {
    @Override
    public DataQuery createQuery() {
        DomainQuery ueDq = QueryUtils.createDomainQuery("Unit")
                .addDqField(InventoryField.UE_UNIT)
                .addDqPredicate(PredicateFactory.eq(InventoryField.UE_EQUIPMENT_STATE, getEntityGkey()));
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.subQueryIn(ueDq, UnitField.UFV_UNIT));

        dq.setEnforceHorizonScoping(false); // no horizon scoping on this subquery-based query
        return dq;
    }

    /**
     * Takes the first key of the parent command's source list. With no parent command, no list or
     * an empty list it returns null, and that null is then passed to the equality predicate on
     * UE_EQUIPMENT_STATE.
     */
    private Serializable getEntityGkey() {
        Serializable entityGkey = null;
        Object parent = this.getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand command = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List<Serializable>) command.getAttribute("source");
            entityGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
        }
        return entityGkey;
    }
}
