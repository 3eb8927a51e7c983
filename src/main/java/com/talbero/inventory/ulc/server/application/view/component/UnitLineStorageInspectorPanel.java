/*
 * Line-storage variant of UnitStorageLineStorageInspectorPanel, configured entirely through
 * overrides. It passes true to the parent constructor and names UFV_LINE_STORAGE_CALC_DTO as the
 * field to fetch. It also supplies the calculation and days field lists, the pane title, the tab
 * name and the INSPECT_UNIT_LINE_STORAGE privilege.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.security.InventoryPrivs;

import java.io.Serializable;

public class UnitLineStorageInspectorPanel extends UnitStorageLineStorageInspectorPanel {

    public UnitLineStorageInspectorPanel(Serializable inUfvGkey) {
		// The true flag is what separates this variant from UnitStorageInspectorPanel, which
		// passes false with the same visit key.
		super(inUfvGkey, true);
	}

	@Override
	public String getInspectorName() {
        return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_LINE_STORAGE);
    }

    @Override
    protected MetafieldId getDtoFieldToFetch() {
        return InventoryBizMetafield.UFV_LINE_STORAGE_CALC_DTO;
    }

    @Override
    protected MetafieldIdList getStorageDemurrageCalcuationFields() {
        // Shares the start time, free days and end time fields with the general storage list, but
        // uses the line-specific last-free-day and days-total fields.
        MetafieldIdList storageCalcFields = new MetafieldIdList();
		storageCalcFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
		storageCalcFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
		storageCalcFields.add(InventoryBizMetafield.UFV_CALCULATED_LINE_STORAGE_LAST_FREE_DAY);
		storageCalcFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME);
		storageCalcFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_TOTAL);
        return storageCalcFields;
    }

    @Override
    protected MetafieldIdList getStorageDemurrageDaysFields() {
        // Guarantee, party, paid-through, paid, owed and message fields, using the line-storage
        // counterparts where they exist.
        MetafieldIdList storageDaysFields = new MetafieldIdList();
		storageDaysFields.add(InventoryField.UFV_LINE_GUARANTEE_THRU_DAY);
		storageDaysFields.add(InventoryField.UFV_LINE_GUARANTEE_PARTY);
		storageDaysFields.add(InventoryField.UFV_LINE_PAID_THRU_DAY);
		storageDaysFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_PAID);
		storageDaysFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED);
		storageDaysFields.add(InventoryBizMetafield.UFV_LINE_STORAGE_MSG);
        return storageDaysFields;
    }

	@Override
	protected String getPaneTitle() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.LINE_STORAGE_DEMURRAGE);
	}

	/**
	 * Resolves the privilege name through the inherited getPrivName overload for
	 * INSPECT_UNIT_LINE_STORAGE.
	 */
	protected String getPrivName() {
		return getPrivName(InventoryPrivs.INSPECT_UNIT_LINE_STORAGE);
	}
}
