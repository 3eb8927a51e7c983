/*
 * Lists the power rule and power day fields that the shared storage form reads, and names
 * UFV_POWER_CALC_DTO as the metafield holding its calculation result.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.util.ArrayList;
import java.util.List;

public class UnitPowerFormController extends UnitStorageLineStoragePowerFormController {
    @Override
    public List<MetafieldId> getDtoFields() {
        // A new list is built on each call. Its order follows the line storage list: rule fields,
        // then calculated values, then guarantee fields, then flex fields.
        List<MetafieldId> storageDtoFields = new ArrayList<MetafieldId>();
        storageDtoFields.add(UnitField.UFV_POWER_RULE_ID);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_START_DAY);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_END_DAY);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_IS_START_DAY_INCLUDED);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_IS_END_DAY_INCLUDED);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_IS_FREE_TIME_CHGED_IF_EXCEEDED);
        storageDtoFields.add(UnitField.UFV_POWER_RULE_CALENDAR);
        // These four metafields are shared with the line storage list. The last free day and the
        // message below are the general storage ones, not the line-specific ones.
        storageDtoFields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
        storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
        storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME);
        storageDtoFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
        storageDtoFields.add(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY);
        storageDtoFields.add(InventoryBizMetafield.UFV_POWER_DAYS_TOTAL);
        storageDtoFields.add(InventoryBizMetafield.UFV_POWER_DAYS_PAID);
        storageDtoFields.add(InventoryBizMetafield.UFV_POWER_DAYS_OWED);
        storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_MSG);
        // Guarantee party and the guarantee and paid-through days come from InventoryField, as in
        // the line storage list.
        storageDtoFields.add(InventoryField.UFV_POWER_GUARANTEE_THRU_DAY);
        storageDtoFields.add(InventoryField.UFV_POWER_GUARANTEE_PARTY);
        storageDtoFields.add(InventoryField.UFV_POWER_PAID_THRU_DAY);
        // Only one flex field is listed. The line storage list adds two more doubles and three
        // strings.
        storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01);
        return storageDtoFields;
    }

    @Override
    protected MetafieldId getStorageCalcMetafieldId() {
        return InventoryBizMetafield.UFV_POWER_CALC_DTO;
    }
}
