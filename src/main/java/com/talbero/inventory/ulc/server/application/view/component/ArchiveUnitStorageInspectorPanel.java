/*
 * Builds an inspector panel showing storage and demurrage details for one archived unit facility
 * visit. When its component is created, it first loads ten archive fields for the visit key in a
 * single call. It then lays those values out in four titled sub-panes (rule, dwell, calculation,
 * owed), stacked in one column inside an outer titled pane. All sub-panes read from the one value
 * holder filled by the load step, so loading must come before layout.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

public class ArchiveUnitStorageInspectorPanel extends AbstractInspectorPanel {

    public ArchiveUnitStorageInspectorPanel(Serializable inUnitFacilityVisitGkey) {
        _arUfvGkey = inUnitFacilityVisitGkey;
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_STORAGE);
    }

    /**
     * Order matters here: fetchValues fills _fieldValues, and every sub-pane builder called from
     * getPane reads it, so building the pane first would run with no loaded values.
     */
    @Override
    protected ULCComponent createComponent() {
        fetchValues();
        return getPane();
    }

    private void fetchValues() {
        // Every field placed in a sub-pane below must also appear in this list, because the
        // sub-panes only read values fetched here. Adding a field to a pane therefore means adding
        // it here too.
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(ArchiveUnitField.AR_UFV_LINE_OPERATOR);
        fields.add(InventoryArchiveField.AR_UFV_TIME_IN);
        fields.add(InventoryArchiveField.AR_UFV_TIME_OUT);
        fields.add(InventoryArchiveField.AR_UFV_DWELL_DAYS);
        fields.add(InventoryArchiveField.AR_UFV_CALCULATED_LAST_FREE_DAY);
        fields.add(InventoryArchiveField.AR_UFV_STORAGE_DAYS_TOTAL);
        fields.add(InventoryArchiveField.AR_UFV_POWER_GUARANTEE_THRU_DAY);
        fields.add(InventoryArchiveField.UFV_POWER_GUARANTEE_PARTY_ID);
        fields.add(InventoryArchiveField.AR_UFV_POWER_PAID_THRU_DAY);
        fields.add(InventoryArchiveField.AR_UFV_STORAGE_DAYS_OWED);

        // The whole list is fetched in one call, by entity name and the visit key given to the
        // constructor.
        _fieldValues = ViewHelper.getEntityFieldValues("ArchiveUnitFacilityVisit", _arUfvGkey, fields, true);
    }

    private ULCComponent getPane() {
        // One column and four rows, so the sub-panes stack vertically in the order they are added
        // below.
        ULCBoxPane bp = new ULCBoxPane(1, 4); // Rule, Dwell, Calculation, Owed
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, (getRulePane(ViewHelper.getTranslation(InventoryPropertyKeys.RULE))).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, (getDwellPane(ViewHelper.getTranslation(InventoryPropertyKeys.DWELL_TIME))).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, (getStorageDemurrageCalcuationPane(ViewHelper.getTranslation(InventoryPropertyKeys.CALCULATION))).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, (getStorageDemurrageDaysOwedPane(ViewHelper.getTranslation(InventoryPropertyKeys.OWED))).getComponent());

        // The outer pane carries the storage and demurrage title and wraps the four-row box built
        // above.
        SimpleInspectorPaneBuilder pb =
                new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.STORAGE_DEMURRAGE), true);
        pb.addComponent(2, ULCBoxPane.BOX_EXPAND_EXPAND, bp);
        return pb.getComponent();
    }

    /**
     * Each sub-pane helper creates a titled builder and adds a fixed subset of the fetched fields;
     * the title arrives already translated from getPane.
     */
    private SimpleInspectorPaneBuilder getRulePane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(ArchiveUnitField.AR_UFV_LINE_OPERATOR, _fieldValues);
        return subPanel;
    }

    private SimpleInspectorPaneBuilder getDwellPane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_TIME_IN, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_TIME_OUT, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_DWELL_DAYS, _fieldValues);
        return subPanel;
    }

    private SimpleInspectorPaneBuilder getStorageDemurrageCalcuationPane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_CALCULATED_LAST_FREE_DAY, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_STORAGE_DAYS_TOTAL, _fieldValues);
        return subPanel;
    }

    /**
     * Groups the power guarantee and power paid-through fields with the storage days owed.
     */
    private SimpleInspectorPaneBuilder getStorageDemurrageDaysOwedPane(String inTitle) {

        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_GUARANTEE_THRU_DAY, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.UFV_POWER_GUARANTEE_PARTY_ID, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_PAID_THRU_DAY, _fieldValues);
        subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_STORAGE_DAYS_OWED, _fieldValues);

        return subPanel;
    }
    /**
     * Filled by fetchValues and shared by all sub-pane builders; it is null until createComponent
     * runs.
     */
    private ValueHolder _fieldValues;
    /**
     * Key of the archived facility visit whose fields are shown; it is set once in the
     * constructor.
     */
    private Serializable _arUfvGkey;
}
