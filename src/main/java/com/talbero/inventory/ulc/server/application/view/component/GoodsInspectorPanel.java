/*
 * Builds the goods inspector for a unit. A single fetch of unit fields feeds a cargo pane and an
 * out-of-gauge pane placed side by side, with a hazards sub-inspector below them. The hazards
 * sub-inspector is kept across calls to createComponent and pointed at the hazards key from each
 * new fetch until dispose releases it. Data is fetched by _unitGkey, while the privilege check
 * uses the goods-inspection privilege with _ufvGkey.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractSecurableUnitInspectorSubPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

public class GoodsInspectorPanel extends AbstractSecurableUnitInspectorSubPanel {

	/**
	 * Returned by getPrimaryKey for the security check; it is not used to fetch values.
	 */
	private Serializable            _ufvGkey;
    private Serializable            _unitGkey;
    /**
     * Created by the first createComponent, reused on later builds, and cleared by dispose.
     */
    private HazardsInspectorPanel _hazardsInspectorPanel;

    public GoodsInspectorPanel(Serializable inUnitGkey, ValueHolder inFlexFields, final Serializable inUfvGkey) {
        super();

        _ufvGkey = inUfvGkey;
        _unitGkey = inUnitGkey;

        setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_CONTENTS);
    }

    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_GOODS);
    }

	protected ULCComponent createComponent() {
		// Values are fetched again on every build, and the hazards key in them drives the
		// sub-inspector.
		ValueHolder currentValues =fetchValues();
        Serializable hazardsGkey= (Serializable) currentValues.getFieldValue(UnitField.UNIT_HAZARDS_GKEY);
        ULCContainer generalPane = createGeneralPane(currentValues);
        // The first build creates the sub-inspector; later builds point the existing one at the
        // current hazards key and refresh it instead of creating a new one.
        if (_hazardsInspectorPanel == null) {
            _hazardsInspectorPanel = new HazardsInspectorPanel(hazardsGkey);
        }
        else {
            _hazardsInspectorPanel.setPrimaryKey(hazardsGkey);
            _hazardsInspectorPanel.refresh();
        }

        ULCComponent hazardsPane = ViewHelper.createTitledBorderPane(
            _hazardsInspectorPanel.getComponent(), InventoryPropertyKeys.HAZARDOUS_CARGO_DETAILS);




        // Vertical box: the general pane stays at the top and the hazards pane expands into the
        // rest of the space.
        ULCBoxPane inspectorPane = new ULCBoxPane(true);
        inspectorPane.add(ULCBoxPane.BOX_EXPAND_TOP, generalPane);
        inspectorPane. add(ULCBoxPane.BOX_EXPAND_EXPAND, hazardsPane);

        return inspectorPane;
	}


     private ValueHolder fetchValues() {
        final MetafieldIdList fields = new MetafieldIdList();
        fields.add(UnitField.UNIT_CMDY_ID);
        fields.add(InventoryBizMetafield.UNIT_CARGO_WEIGHT);
        fields.add(UnitField.UNIT_GDS_IS_HAZARDOUS);
        fields.add(UnitField.UNIT_REQUIRES_POWER);
        fields.add(UnitField.UNIT_HAZARDS_GKEY);
        fields.add(InventoryBizMetafield.UNIT_FIRE_CODE_AS_STRING);
        fields.add(InventoryField.UNIT_OOG_BACK_CM);
        fields.add(InventoryField.UNIT_OOG_FRONT_CM);
        fields.add(InventoryField.UNIT_OOG_LEFT_CM);
        fields.add(InventoryField.UNIT_OOG_RIGHT_CM);
        fields.add(InventoryField.UNIT_OOG_TOP_CM);
        fields.add(InventoryField.UNIT_IS_OOG);
        fields.add(InventoryField.UNIT_EXAM);
        fields.add(InventoryField.UNIT_INBOND);
        return ViewHelper.getEntityFieldValues("Unit", _unitGkey, fields, true);
    }

	 private ULCContainer createGeneralPane(ValueHolder inCurrentValues) {
        // Horizontal box, so the cargo and out-of-gauge panes sit side by side and both expand.
        final ULCBoxPane generalInspectorPanel = new ULCBoxPane(false);
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, buildCargoPane(inCurrentValues));
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, buildOogPane(inCurrentValues));
        return generalInspectorPanel;
    }

    private ULCComponent buildCargoPane(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_CONTENTS_CARGO);
        SimpleInspectorPaneBuilder cargoPane = new SimpleInspectorPaneBuilder(title, true);
        cargoPane.addFieldToPane(UnitField.UNIT_CMDY_ID, inValues);
        cargoPane.addFieldToPane(InventoryBizMetafield.UNIT_CARGO_WEIGHT, inValues);
        cargoPane.addFieldToPane(UnitField.UNIT_GDS_IS_HAZARDOUS, inValues);
        cargoPane.addFieldToPane(InventoryBizMetafield.UNIT_FIRE_CODE_AS_STRING, inValues);
        cargoPane.addFieldToPane(UnitField.UNIT_REQUIRES_POWER, inValues);
        cargoPane.addFieldToPane(UnitField.UNIT_EXAM, inValues);
        cargoPane.addFieldToPane(UnitField.UNIT_INBOND, inValues);
        // Flex fields of the contents group are appended to the cargo pane only.
        setFlexFieldPane(cargoPane);
        return cargoPane.getComponent();
    }

    private ULCComponent buildOogPane(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_CONTENTS_OOG);
        SimpleInspectorPaneBuilder oogPane = new SimpleInspectorPaneBuilder(title, true);
        oogPane.addFieldToPane(UnitField.UNIT_OOG_BACK_CM, inValues);
        oogPane.addFieldToPane(UnitField.UNIT_OOG_FRONT_CM, inValues);
        oogPane.addFieldToPane(UnitField.UNIT_OOG_LEFT_CM, inValues);
        oogPane.addFieldToPane(UnitField.UNIT_OOG_RIGHT_CM, inValues);
        oogPane.addFieldToPane(UnitField.UNIT_OOG_TOP_CM, inValues);
        oogPane.addFieldToPane(UnitField.UNIT_IS_OOG, inValues);
        return oogPane.getComponent();
    }

	@Override
	public void dispose() {
		// Disposes and clears the reused sub-inspector before the base class cleanup, so a later
		// createComponent builds a fresh one.
		if (_hazardsInspectorPanel != null) {
            _hazardsInspectorPanel.dispose();
            _hazardsInspectorPanel = null;
        }
        super.dispose();
	}

	@Override
	protected String getPrivName() {
	  return getPrivName(ArgoPrivs.INSPECT_UNIT_GOODS);
	}

	@Override
	protected Serializable getPrimaryKey() {
	  // The security key is _ufvGkey, not the unit key used for fetching.
	  return _ufvGkey;
	}
}
