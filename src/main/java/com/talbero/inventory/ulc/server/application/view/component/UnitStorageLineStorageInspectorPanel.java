/*
 * Builds a titled inspector pane for one unit facility visit's storage details: the value holder
 * of a subclass-chosen field is fetched for the visit key, then four titled sub-panes (rule,
 * dwell, calculation, days owed) are filled from it and stacked inside the outer pane. Subclasses
 * supply the outer title, the field to fetch and the field lists for the last two sub-panes.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractSecurableUnitInspectorSubPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/**
 * This panel contains the details for storage details for line.
 *
 */
public abstract class UnitStorageLineStorageInspectorPanel extends AbstractSecurableUnitInspectorSubPanel {

    /**
     * Shared by every sub-pane builder; it stays null until fetchValues runs in createComponent,
     * so the getXPane methods must be called only after that.
     */
    protected ValueHolder _fieldValues;
    private boolean _isLineStorage;
    private Serializable _ufvGkey;

    /**
     * @return Title for the Pane
     */
    protected abstract String getPaneTitle();

    /**
     * @return MetafieldId of the field whose value holder supplies the pane's values
     */
    protected abstract MetafieldId getDtoFieldToFetch();

    /**
     * @return Metafield List of Calculation related fields
     */
    protected abstract MetafieldIdList getStorageDemurrageCalcuationFields();

    /**
     * @return Metafield List of Days related fields
     */
    protected abstract MetafieldIdList getStorageDemurrageDaysFields();

    public UnitStorageLineStorageInspectorPanel(Serializable inUfvGkey) {
        _ufvGkey = inUfvGkey;

    }

    public UnitStorageLineStorageInspectorPanel(Serializable inUfvGkey, boolean inIsLineStorage) {
        _ufvGkey = inUfvGkey;
        _isLineStorage = inIsLineStorage;
    }

    /**
     * Values are fetched before the pane is built because each sub-pane reads _fieldValues; if the
     * fetch yields null, a BizFailure is thrown and no pane is built.
     */
    @Override
    protected ULCComponent createComponent() {
        fetchValues();
        return getPane();
    }

    protected ULCComponent getPane() {
        // One column and four rows, holding the four sub-panes top to bottom in the order they are
        // added below.
        ULCBoxPane bp = new ULCBoxPane(1, 4);

        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getRulePane(ViewHelper.getTranslation(InventoryPropertyKeys.RULE)).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDwellPane(ViewHelper.getTranslation(InventoryPropertyKeys.DWELL_TIME)).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getStorageDemurrageCalcuationPane(ViewHelper.getTranslation(InventoryPropertyKeys.CALCULATION)).getComponent());
        bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getStorageDemurrageDaysOwedPane(ViewHelper.getTranslation(InventoryPropertyKeys.OWED)).getComponent());

        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(getPaneTitle(), true);
        pb.addComponent(2, ULCBoxPane.BOX_EXPAND_EXPAND, bp);

        return pb.getComponent();
    }

    protected SimpleInspectorPaneBuilder getRulePane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(UnitField.UFV_LINE_OPERATOR, _fieldValues);
        subPanel.addFieldToPane(UnitField.SRULE_ID, _fieldValues);
        return subPanel;
    }

    protected SimpleInspectorPaneBuilder getDwellPane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        subPanel.addFieldToPane(UnitField.UFV_TIME_IN, _fieldValues);
        subPanel.addFieldToPane(UnitField.UFV_TIME_OUT, _fieldValues);
        subPanel.addFieldToPane(InventoryBizMetafield.UFV_DWELL_DAYS, _fieldValues);
        return subPanel;
    }

    /**
     * The fields come only from the subclass list, so an empty list gives a titled sub-pane with
     * no fields.
     */
    protected SimpleInspectorPaneBuilder getStorageDemurrageCalcuationPane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        for (MetafieldId calcMfId : getStorageDemurrageCalcuationFields()) {
            subPanel.addFieldToPane(calcMfId, _fieldValues);
        }
        return subPanel;
    }

    /**
     * Same pattern as the calculation pane, driven by getStorageDemurrageDaysFields instead.
     */
    protected SimpleInspectorPaneBuilder getStorageDemurrageDaysOwedPane(String inTitle) {
        SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
        for (MetafieldId daysMfid : getStorageDemurrageDaysFields()) {
            subPanel.addFieldToPane(daysMfid, _fieldValues);
        }
        return subPanel;
    }

    /**
     * Returns the visit key passed to the constructor, which is also the key used to fetch the
     * values.
     */
    protected Serializable getPrimaryKey() {
        return _ufvGkey;
    }

    private void fetchValues() {
        // The fetched value must be a ValueHolder, or the cast throws ClassCastException before
        // the null check is reached.
        _fieldValues = (ValueHolder) ViewHelper.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, getDtoFieldToFetch());
        if (_fieldValues == null) {
            // A missing value holder is reported as an invalid storage DTO rather than left to
            // fail later inside the sub-pane builders.
            throw BizFailure.create(InventoryPropertyKeys.UNITS__INVALID_STORAGE_DTO, null);
        }
    }
}
