/*
 * Lists the line storage fields that the shared storage form reads, and names the metafield
 * holding its calculation result. It mirrors UnitPowerFormController, with each power rule, day
 * and guarantee field replaced by its line storage counterpart.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.util.ArrayList;
import java.util.List;

public class UnitLineStorageFormController extends UnitStorageLineStoragePowerFormController {
    @Override
    public List<MetafieldId> getDtoFields() {
        // A new list is built on every call, so a caller can change it without affecting later
        // calls.
        List<MetafieldId> lineStorageDtoFields = new ArrayList<MetafieldId>();
        // The rule fields come first: the rule id, its start and end days with whether each is
        // included, its flag for charging free time when exceeded, and its calendar.
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_ID);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_START_DAY);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_END_DAY);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_IS_START_DAY_INCLUDED);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_IS_END_DAY_INCLUDED);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_IS_FREE_TIME_CHGED_IF_EXCEEDED);
        lineStorageDtoFields.add(UnitField.UFV_LINE_STORAGE_RULE_CALENDAR);
        // Dwell days, calc start and end times and free days are the same metafields the power
        // list uses. The last free day, the day totals and the message are the line-specific ones.
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_CALCULATED_LINE_STORAGE_LAST_FREE_DAY);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_TOTAL);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_PAID);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_MSG);
        // Guarantee and paid-through values come from InventoryField, not from
        // InventoryBizMetafield like the calculated values above.
        lineStorageDtoFields.add(InventoryField.UFV_LINE_GUARANTEE_THRU_DAY);
        lineStorageDtoFields.add(InventoryField.UFV_LINE_GUARANTEE_PARTY);
        lineStorageDtoFields.add(InventoryField.UFV_LINE_PAID_THRU_DAY);
        // Three double and three string flex storage fields close the list. The power list keeps
        // only the first double.
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE02);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE03);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING02);
        lineStorageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING03);
        return lineStorageDtoFields;
    }

    @Override
    protected MetafieldId getStorageCalcMetafieldId() {
        return InventoryBizMetafield.UFV_LINE_STORAGE_CALC_DTO;
    }
}
