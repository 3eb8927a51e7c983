/*
 * Fills the unit storage form from a storage calculation DTO. This class names the DTO's metafield
 * and lists the metafields whose widgets read from it. The parent fetches that DTO and routes
 * widget values to match.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a storage form for the unit
 */
public class UnitStorageFormController extends UnitStorageLineStoragePowerFormController
{

	/**
	 * Only membership in this list matters, because the parent calls contains on it for each
	 * widget value it sets. Order has no effect, and a listed metafield never falls back to the
	 * entity's own value.
	 */
	@Override
	public List<MetafieldId> getDtoFields()
	{
		// A new list is built on every call, so a caller can change the list it gets without
		// affecting later results.
		List<MetafieldId> storageDtoFields = new ArrayList<MetafieldId>();
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_ID);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_START_DAY);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_END_DAY);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_IS_START_DAY_INCLUDED);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_IS_END_DAY_INCLUDED);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_IS_FREE_TIME_CHGED_IF_EXCEEDED);
		storageDtoFields.add(UnitField.UFV_STORAGE_RULE_CALENDAR);
		storageDtoFields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME);
		storageDtoFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
		storageDtoFields.add(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_PAID);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED);
		storageDtoFields.add(InventoryBizMetafield.UFV_STORAGE_MSG);
		storageDtoFields.add(InventoryField.UFV_GUARANTEE_THRU_DAY);
		storageDtoFields.add(InventoryField.UFV_GUARANTEE_PARTY);
		storageDtoFields.add(InventoryField.UFV_PAID_THRU_DAY);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE02);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE03);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING02);
		storageDtoFields.add(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING03);
		return storageDtoFields;

	}

	@Override
	protected MetafieldId getStorageCalcMetafieldId()
	{
		// The parent adds this metafield to the fetch list and casts its fetched value to a
		// ValueHolder, so the fetch must return a holder here or the cast fails.
		return InventoryBizMetafield.UFV_STORAGE_CALC_DTO;
	}
}
