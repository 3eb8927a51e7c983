/*
 * Shows the goods details of one archived unit. createComponent fetches a fixed list of
 * ArchiveUnit fields by gkey and lays them out in a cargo pane, which also carries the flex
 * fields, and an out-of-gauge pane. Below these it embeds a hazards child table keyed by the
 * hazards gkey taken from the same fetched values. The hazards panel is created on the first
 * build; later builds point it at the new key and refresh it. dispose releases the child before
 * the parent.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Inspector Panel for the Goods Information on Archive Units
 *
 */
public class ArchiveGoodsInspectorPanel extends AbstractInspectorPanel {

    /**
     * Gkey of the ArchiveUnit entity that fetchValues reads on every createComponent call.
     */
    private Serializable _arUnitGkey;

    /**
     * Null until the first createComponent call and again after dispose; otherwise the same child
     * panel is reused across rebuilds.
     */
    private AbstractChildTableViewInspectorPanel _hazardsInspectorPanel;

    public ArchiveGoodsInspectorPanel(Serializable inUnitGkey, ValueHolder inFlexFields) {
        _arUnitGkey = inUnitGkey;
        // Only the flex fields of the contents group are kept; buildCargoPane later attaches them
        // to the cargo pane through setFlexFieldPane.
        setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_CONTENTS);
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_GOODS);
    }

    @Override
    protected ULCComponent createComponent() {
        // A single fetch feeds both field panes and the hazards key, so everything shown in one
        // build comes from the same read.
        ValueHolder currentValues = fetchValues();
        Serializable hazardsGkey = (Serializable) currentValues.getFieldValue(ArchiveUnitField.AR_UNIT_HAZARDS_GKEY);

        ULCContainer generalPane = createGeneralPane(currentValues);

        // On a rebuild the existing child gets the freshly read hazards key and is refreshed
        // instead of being recreated, so its component is reused.
        if (_hazardsInspectorPanel == null) {
            _hazardsInspectorPanel = createHazardsInspectorPanel(hazardsGkey);
        } else {
            _hazardsInspectorPanel.setPrimaryKey(hazardsGkey);
            _hazardsInspectorPanel.refresh();
        }
        // Wraps the child panel's component in a titled border pane so it sits below the general
        // fields as a separate section.
        ULCComponent hazardsPane = ViewHelper.createTitledBorderPane(_hazardsInspectorPanel.getComponent(),
                "Hazardous Cargo Details");

        // The general pane is added with top alignment, while the hazards pane expands in both
        // directions to take the remaining space.
        ULCBoxPane inspectorPane = new ULCBoxPane(true);
        inspectorPane.add(ULCBoxPane.BOX_EXPAND_TOP, generalPane);
        inspectorPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, hazardsPane);
        return inspectorPane;
    }

    /**
     * Requests twelve fields, including the hazards gkey that createComponent needs. The panes are
     * handed only this holder, so any field added to a pane must also be added to this list.
     */
    private ValueHolder fetchValues() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(ArchiveUnitField.AR_UNIT_GDS_CMDY_ID);
        fields.add(ArchiveUnitField.AR_UNIT_GDS_IS_HAZARDOUS);
        fields.add(InventoryArchiveField.AR_UNIT_REQUIRES_POWER);
        fields.add(ArchiveUnitField.AR_UNIT_HAZARDS_GKEY);
        fields.add(InventoryArchiveField.AR_UNIT_OOG_BACK_CM);
        fields.add(InventoryArchiveField.AR_UNIT_OOG_FRONT_CM);
        fields.add(InventoryArchiveField.AR_UNIT_OOG_LEFT_CM);
        fields.add(InventoryArchiveField.AR_UNIT_OOG_RIGHT_CM);
        fields.add(InventoryArchiveField.AR_UNIT_OOG_TOP_CM);
        fields.add(InventoryArchiveField.AR_UNIT_IS_OOG);
        fields.add(InventoryArchiveField.AR_UNIT_EXAM);
        fields.add(InventoryArchiveField.AR_UNIT_INBOND);
        return ViewHelper.getEntityFieldValues("ArchiveUnit", _arUnitGkey, fields, true);
    }

    /**
     * Protected so a subclass can supply a different hazards panel. This version passes a fixed
     * variform id and the archive hazards field together with the hazards gkey.
     */
    protected AbstractChildTableViewInspectorPanel createHazardsInspectorPanel(Serializable inHazardsGkey) {
        return new HazardsInspectorPanel(inHazardsGkey, "INVA004", InventoryArchiveField.AR_HZRDI_HAZARDS);
    }

    /**
     * Holds the cargo and out-of-gauge panes. It is built with the opposite boolean flag to the
     * outer inspector pane, which sets a different orientation.
     */
    private ULCContainer createGeneralPane(ValueHolder inCurrentValues) {
        ULCBoxPane generalInspectorPanel = new ULCBoxPane(false);
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, buildCargoPane(inCurrentValues));
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, buildOogPane(inCurrentValues));
        return generalInspectorPanel;
    }

    private ULCComponent buildCargoPane(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_CONTENTS_CARGO);

        SimpleInspectorPaneBuilder cargoPane = new SimpleInspectorPaneBuilder(title, true);
        cargoPane.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_CMDY_ID, inValues);
        cargoPane.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_IS_HAZARDOUS, inValues);
        cargoPane.addFieldToPane(InventoryArchiveField.AR_UNIT_REQUIRES_POWER, inValues);
        cargoPane.addFieldToPane(InventoryArchiveField.AR_UNIT_EXAM, inValues);
        cargoPane.addFieldToPane(InventoryArchiveField.AR_UNIT_INBOND, inValues);

        // The flex fields are attached only to the cargo pane, so the out-of-gauge pane never
        // shows them.
        setFlexFieldPane(cargoPane);
        return cargoPane.getComponent();
    }

    private ULCComponent buildOogPane(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_CONTENTS_OOG);
        SimpleInspectorPaneBuilder oogPane = new SimpleInspectorPaneBuilder(title, true);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_OOG_BACK_CM, inValues);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_OOG_FRONT_CM, inValues);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_OOG_LEFT_CM, inValues);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_OOG_RIGHT_CM, inValues);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_OOG_TOP_CM, inValues);
        oogPane.addFieldToPane(InventoryArchiveField.AR_UNIT_IS_OOG, inValues);
        return oogPane.getComponent();
    }


    /**
     * Disposes the child before calling super.dispose.
     */
    @Override
    public void dispose() {
        if (_hazardsInspectorPanel != null) {
            _hazardsInspectorPanel.dispose();
            // Clearing the reference makes a later createComponent build a new hazards panel
            // instead of refreshing a disposed one.
            _hazardsInspectorPanel = null;
        }
        super.dispose();
    }
}
