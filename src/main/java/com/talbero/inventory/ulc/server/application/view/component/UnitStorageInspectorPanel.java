/*
 * General-storage variant of UnitStorageLineStorageInspectorPanel, configured entirely through
 * overrides. It passes false to the parent constructor and names UFV_STORAGE_CALC_DTO as the field
 * to fetch. It also supplies the calculation and days field lists, the tab name, the pane title
 * and the INSPECT_UNIT_STORAGE privilege.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.security.InventoryPrivs;

import java.io.Serializable;

public class UnitStorageInspectorPanel extends UnitStorageLineStorageInspectorPanel {

    public UnitStorageInspectorPanel(Serializable inUfvGkey) {
		super(inUfvGkey, false);
	}

    @Override
    protected MetafieldId getDtoFieldToFetch() {
        return InventoryBizMetafield.UFV_STORAGE_CALC_DTO;
    }

    @Override
    protected MetafieldIdList getStorageDemurrageCalcuationFields() {
        // Same start time, free days and end time fields as the line-storage list, with the
        // general last-free-day and storage-days-total fields instead of the line ones.
        MetafieldIdList storageFields = new MetafieldIdList();
		storageFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
		storageFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
		storageFields.add(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY);
		storageFields.add(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME);
		storageFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL);
        return storageFields;
    }

    @Override
    protected MetafieldIdList getStorageDemurrageDaysFields() {
        // Non-line guarantee, party and paid-through fields, followed by the storage paid, owed
        // and message values.
        MetafieldIdList storageDaysFields = new MetafieldIdList();
		storageDaysFields.add(InventoryField.UFV_GUARANTEE_THRU_DAY);
		storageDaysFields.add(InventoryField.UFV_GUARANTEE_PARTY);
		storageDaysFields.add(InventoryField.UFV_PAID_THRU_DAY);
		storageDaysFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_PAID);
		storageDaysFields.add(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED);
		storageDaysFields.add(InventoryBizMetafield.UFV_STORAGE_MSG);
        return storageDaysFields;
    }

	@Override
	public String getInspectorName() {
		// The tab name is translated through ViewHelper, while the pane title below uses
		// FrameworkPresentationUtils.
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_STORAGE);
	}

	/**
	 * Resolves the privilege name through the inherited getPrivName overload for
	 * INSPECT_UNIT_STORAGE.
	 */
	protected String getPrivName() {
		return getPrivName(InventoryPrivs.INSPECT_UNIT_STORAGE);
	}

	@Override
	protected String getPaneTitle() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.STORAGE_DEMURRAGE);
	}
}
