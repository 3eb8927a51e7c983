/*
 * Fills blank equipment cells in the archived unit table by reading them from the unit's primary
 * equipment record. For a null cell in one of twelve listed columns, convert goes from the row's
 * archive visit key to its archived unit and asks the inventory facade for the un-upgraded primary
 * equipment values, then returns that column's value. Every other cell goes through the default
 * conversion.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.util.HashSet;
import java.util.Set;

/**
 * For the archive units table: fills in equipment fields that are missing on the archived row.
 */

public class ArchiveUnitsTableValueConverter extends DefaultValueConverter {
    @Override
    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
        // A non-null value, even an empty one, goes to the default converter, so the lookup runs
        // only for truly missing values in the listed columns, and each such cell makes its own
        // facade call.
        if (inValue == null && FIELDS.contains(inColumn)) {
            UserContext uc = FrameworkPresentationUtils.getUserContext();
            IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
            Long arUfvGkey = (Long) inValueHolder.getFieldValue(ArchiveUnitField.AR_UFV_GKEY);
            // The row holds only the archive visit key, so the archived unit key is read from that
            // visit entity before the facade call.
            Long arUnitGkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", arUfvGkey, InventoryArchiveField.AR_UFV_UNIT);
            ValueHolder missingFieldsVao = inventoryBizFacade.readUnUpgradedPrimaryUnitEquip(uc, MessageCollectorFactory.createMessageCollector(), arUnitGkey);

            // A null holder from the facade leaves the cell null instead of throwing.
            return (missingFieldsVao == null ? null : missingFieldsVao.getFieldValue(inColumn));
        } else {
            return super.convert(inValue, inColumn, inValueHolder);
        }
    }

    private static final Set<MetafieldId> FIELDS = new HashSet<MetafieldId>();

    static {
        FIELDS.add(ArchiveUnitField.AR_UFV_CARRIAGE_DMG_SEVERITY);
        FIELDS.add(ArchiveUnitField.AR_UFV_CARRIAGE_UNIT_ID);
        FIELDS.add(ArchiveUnitField.AR_UFV_EQ_ROLE);
        FIELDS.add(ArchiveUnitField.AR_UFV_DAMAGE_SEVERITY);
        FIELDS.add(ArchiveUnitField.AR_UFV_CONDITION_ID);
        FIELDS.add(ArchiveUnitField.AR_UFV_BAD_NBR);
        FIELDS.add(ArchiveUnitField.AR_UFV_IS_FOLDED);
        FIELDS.add(ArchiveUnitField.AR_UFV_SPARCS_DAMAGE_CODE);
        FIELDS.add(ArchiveUnitField.AR_UFV_ARRIVAL_ORDER_NBR);
        FIELDS.add(ArchiveUnitField.AR_UFV_DEPARTURE_ORDER_NBR);
        FIELDS.add(ArchiveUnitField.AR_UFV_MNR_STATUS_ID);
        FIELDS.add(ArchiveUnitField.AR_UFV_EQ_TYPE_ID);
    }
}
