/*
 * Builds an inspector pane that shows the observed placards of one unit. createComponent reads the
 * unit's placard table key through fetchValues. It then creates or re-keys a single
 * ObservedPlacardsInspectorPanel and wraps that panel's component in a titled box that expands to
 * fill its space. The nested panel is kept across createComponent calls and is released only in
 * dispose.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.ObservedPlacardsInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

/**
 *
 * UnitPlacardsInspectorPanel is a UI part of ObservedPlacards at Unit level
 *
 */
public class UnitPlacardsInspectorPanel extends AbstractInspectorPanel{

    /**
     * Key of the unit whose field values are fetched; fetchValues queries the entity "Unit" with
     * it.
     */
    private Serializable _unitGkey;


    private PropertyKey _observerdPlacards;

    /**
     * Created on the first createComponent call and reused after that; dispose releases it and
     * sets it back to null, so the next createComponent builds a new one.
     */
    private ObservedPlacardsInspectorPanel _obsPlcrdInspectorPanel;


    public UnitPlacardsInspectorPanel(Serializable inUnitGkey,PropertyKey inObserverdPlacards) {
           _unitGkey = inUnitGkey;
          _observerdPlacards=inObserverdPlacards;
    }


    @Override
    protected ULCComponent createComponent() {
        ValueHolder currentValues = fetchValues();
        // The nested panel is keyed by the unit's placard table key, not by the unit key itself.
        Serializable obsPlrdUnitGkey = (Serializable) currentValues.getFieldValue(InventoryBizMetafield.UNIT_PLACARDS_TABLE_KEY);
        // On a repeat call, the existing panel is pointed at the current key and refreshed instead
        // of being rebuilt, so changes since the last call show up.
        if(_obsPlcrdInspectorPanel==null){
            _obsPlcrdInspectorPanel = new ObservedPlacardsInspectorPanel(obsPlrdUnitGkey);
        } else {
            _obsPlcrdInspectorPanel.setPrimaryKey(obsPlrdUnitGkey);
            _obsPlcrdInspectorPanel.refresh();
        }
        ULCContainer pane = ViewHelper.createTitledBorderPane(_obsPlcrdInspectorPanel.getComponent(), InventoryPropertyKeys.OBSERVED_PLACARDS_LIST);
        // BOX_EXPAND_EXPAND lets the titled pane grow both horizontally and vertically inside the
        // box.
        ULCBoxPane totalpane = new ULCBoxPane(true);
        totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND,pane);
        return totalpane;
    }

    private ValueHolder fetchValues() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(InventoryField.OBSPLACARD_REMARK);
        fields.add(InventoryBizMetafield.UNIT_PLACARDS_TABLE_KEY);
        // Both fields are fetched in one call for the stored unit key; createComponent reads only
        // the table key from the result.
        ValueHolder values = ViewHelper.getEntityFieldValues("Unit", _unitGkey, fields, true); //NON-NLS
        return values;
    }


    /**
     * The title is translated from a fixed property key each time it is requested.
     */
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_OBSERVED_PLACARD);
    }


    @Override
    public void dispose() {
        if (_obsPlcrdInspectorPanel != null) {
            // The reference is cleared after disposal, so createComponent never reuses a disposed
            // panel.
            _obsPlcrdInspectorPanel.dispose();
            _obsPlcrdInspectorPanel = null;
        }
        super.dispose();
    }


}
