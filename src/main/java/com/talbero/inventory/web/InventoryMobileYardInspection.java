package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.InventoryCargoUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * The mobile yard inspection: its grouped screen fields, and the commit of what the inspector entered.
 */
public class InventoryMobileYardInspection {

    /** The observed placard fields, filled one per placard. */
    public static final MetafieldId[] PLACARD_FIELDS = {
            InventoryMobileGuiMetafield.MY_HZ_PLACARD1, InventoryMobileGuiMetafield.MY_HZ_PLACARD2,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD3, InventoryMobileGuiMetafield.MY_HZ_PLACARD4,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD5, InventoryMobileGuiMetafield.MY_HZ_PLACARD6};

    /** One row per genset damage: severity, location (component) and type. */
    public static final MetafieldId[][] GENSET_DAMAGE_FIELDS = {
            {InventoryMobileGuiMetafield.MY_DAMAGE_S1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5}};

    /**
     * Commits the inspection entered on the yard inspection variforms (keyed by variform id). The entered values
     * of all variforms are gathered into one value object, slave ids keeping their whole change, and posted by the
     * yard and rail inspection helper for the "Yard" application.
     */
    public MessageCollector commitContainerInformation(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
        ValueObject vao = new ValueObject("Unit");
        for (FieldChanges changes : inProgramData.values()) {
            for (Iterator<FieldChange> it = changes.getIterator(); it.hasNext();) {
                FieldChange change = it.next();
                boolean isSlaveId = InventoryCargoUtils.SLAVE_IDS.contains(change.getMetafieldId());
                vao.setFieldValue(change.getMetafieldId(), isSlaveId ? change : change.getNewValue());
            }
        }
        vao.setFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA, inProgramData);
        MobileYardAndRailInspectionHelper helper =
                (MobileYardAndRailInspectionHelper) inContext.getBean(MobileYardAndRailInspectionHelper.BEAN_ID);
        return helper.commitContainerInformation(inContext, vao, "Yard");
    }
}
