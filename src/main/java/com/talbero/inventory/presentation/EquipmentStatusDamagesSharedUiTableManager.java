/*
 * Limits the damage-item table to the damages recorded on the unit equipment that belongs to the
 * equipment state being inspected. The inspection helper built in init supplies that state's gkey,
 * so init must run before createQuery.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.presentation.view.InspectionSharedUiTableManagerHelper;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Collections;

public class EquipmentStatusDamagesSharedUiTableManager extends DefaultSharedUiTableManager {

    private InspectionSharedUiTableManagerHelper _inspectionSharedUiTableManagerHelper;

    @Override
    protected void init() {
        super.init();
        // The helper receives a read-only view of this manager's attributes.
        _inspectionSharedUiTableManagerHelper = new InspectionSharedUiTableManagerHelper(Collections.unmodifiableMap(getAttributes()));
    }

    @Override
    public DataQuery createQuery() {
        Serializable ueGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("EquipmentState", _inspectionSharedUiTableManagerHelper.getBaseEntityGkey(),InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
        DomainQuery dmgsQuery = QueryUtils.createDomainQuery("Unit")
                .addDqField(InventoryField.UE_DAMAGES)
                .addDqPredicate(PredicateFactory.eq(InventoryField.UE_GKEY, ueGkey));
        DomainQuery query = (DomainQuery) super.createQuery();
        // A row is kept only when its DMGITEM_DMGS is among the UE_DAMAGES values that the
        // subquery returns for that single unit equipment gkey.
        query.addDqPredicate(PredicateFactory.subQueryIn(dmgsQuery, InventoryField.DMGITEM_DMGS));
        return query;

    }
}
