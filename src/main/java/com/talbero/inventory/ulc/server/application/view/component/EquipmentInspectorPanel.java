/*
 * Builds a read-only equipment inspector for one unit. fetchValues first loads unit fields by the
 * unit key. It then uses the primary and carriage equipment keys found in those values to load
 * equipment fields. The six pane builders read the three resulting holders to lay out a grid of
 * two rows with three panes each. createComponent must call fetchValues before any pane builder,
 * because the panes read _unitValues, _primEqValues and _crgeEqValues directly. The chassis pane
 * is replaced by a filler when the unit has no carriage equipment, and the constructor's flex
 * fields are shown in the lower-right pane.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.configuration.metafield.VisibilityUtils;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;

import java.io.Serializable;

public class EquipmentInspectorPanel extends AbstractInspectorPanel {
	
    /**
     * Key of the unit whose values are loaded; set once in the constructor and used only by
     * fetchValues.
     */
    private Serializable            _unitGkey;
    /**
     * Unit field values filled by fetchValues; besides feeding the panes, they are the source of
     * both equipment keys.
     */
    private ValueHolder             _unitValues;
    /**
     * Field values of the primary equipment, looked up by the primary equipment key read from
     * _unitValues.
     */
    private ValueHolder             _primEqValues;
    /**
     * Field values of the carriage equipment; an empty ValueObject when the unit has none, and
     * read only when _hasChassis is true.
     */
    private ValueHolder             _crgeEqValues;

    /**
     * True when the unit's carriage equipment key is non-null; decides both whether fetchValues
     * runs a second equipment query and whether getPaneChassis builds a real pane.
     */
    private boolean                   _hasChassis;

	public EquipmentInspectorPanel(Serializable inUnitGkey, ValueHolder inFlexFields) {
        super();
        
        _unitGkey = inUnitGkey;
        
        // Passes the flex fields to the base class under the equipment group key;
        // getPaneLowerRight later calls setFlexFieldPane to place them.
        setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_EQUIPMENT);
	}

    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_EQUIPMENT);
    }

    @SuppressWarnings("deprecation")
	protected ULCComponent createComponent() {

        // Must run first, since every pane builder below reads the holders this fills; each build
        // reruns the queries, so a rebuilt component shows current data.
        fetchValues();
        
        // Upper row of three panes side by side: basics, ownership and capabilities.
        ULCBoxPane upperPane = new ULCBoxPane(3,1);
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter());
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

        // Lower row: seals, further dimensions and data, and the chassis cell.
        ULCBoxPane lowerPane = new ULCBoxPane(3,1);
        lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerLeft());
        lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerRight());
        lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneChassis());
        
        // One column with two rows; the upper row is anchored to the top while the lower row
        // expands in both directions and takes the remaining space.
        ULCBoxPane totalpane = new ULCBoxPane(1,2);
        totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
        totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, lowerPane);
        
        return totalpane;
    }
    
    //Gather all the necessary field values needed to build the panels
    private void fetchValues() {
    	final MetafieldIdList unitFields = new MetafieldIdList();
        unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_GKEY);
        unitFields.add(UnitField.UNIT_PRIMARY_UE_GRADE_ID);
        unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_OPERATOR_ID);
        unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_OWNER_ID);
        unitFields.add(UnitField.UNIT_PRIMARY_UE_EQ_ROLE);
        unitFields.add(UnitField.UNIT_LINE_OPERATOR_ID);
        unitFields.add(UnitField.UNIT_PRIMARY_EQTYPE_ID);
        unitFields.add(UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH);
        unitFields.add(UnitField.UNIT_PRIMARY_EQTYPE_HEIGHT);
        unitFields.add(UnitField.UNIT_PRIMARY_EQ_SPARCS_DAMAGE_CODE);
        unitFields.add(UnitField.UNIT_MNR_STATUS_ID);
        unitFields.add(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
        unitFields.add(UnitField.UNIT_CARRIAGE_UE_EQ_OPERATOR_ID);
        unitFields.add(UnitField.UNIT_CARRIAGE_UE_EQ_ROLE);
        unitFields.add(UnitField.UNIT_SEAL_NBR1);
        unitFields.add(UnitField.UNIT_SEAL_NBR2);
        unitFields.add(UnitField.UNIT_SEAL_NBR3);
        unitFields.add(UnitField.UNIT_SEAL_NBR4);
        unitFields.add(UnitField.UNIT_IS_CTR_SEALED);
        // Both equipment keys below are read from this result, so the unit query has to come
        // before either equipment query.
        _unitValues = ViewHelper.getEntityFieldValues("Unit", _unitGkey, unitFields, true);

        // One field list serves both the primary and the carriage equipment lookups, so a field
        // added here is fetched for both.
        final MetafieldIdList eqFields = new MetafieldIdList();
        eqFields.add(ArgoRefField.EQ_GKEY);
        eqFields.add(ArgoRefField.EQ_SCOPE);
        eqFields.add(ArgoRefField.EQ_DATA_SOURCE);
        eqFields.add(ArgoRefField.EQ_ID_FULL);
        eqFields.add(ArgoRefField.EQ_LENGTH_MM);
        eqFields.add(ArgoRefField.EQ_HEIGHT_MM);
        eqFields.add(ArgoRefField.EQ_WIDTH_MM);
        eqFields.add(ArgoRefField.EQ_ISO_GROUP);
        eqFields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
        eqFields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
        eqFields.add(ArgoRefField.EQ_LEASE_EXPIRATION);
        eqFields.add(ArgoRefField.EQ_BUILD_DATE);
        eqFields.add(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_EMPTY);
        eqFields.add(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_LADEN);
        eqFields.add(ArgoRefField.EQ_MUST_STOW_BELOW_DECK);
        eqFields.add(ArgoRefField.EQ_MUST_STOW_ABOVE_DECK);
        eqFields.add(ArgoRefField.EQ_IS_P_O_S);
        eqFields.add(ArgoRefField.EQ_IS_INSULATED);
        eqFields.add(ArgoRefField.EQ_MATERIAL);
        eqFields.add(ArgoRefField.EQ_TRANSPONDER_TYPE);
        eqFields.add(ArgoRefField.EQ_TRANSPONDER_ID);
        eqFields.add(ArgoRefField.EQ_TIME_TRANSPONDER_INSTALL);
        eqFields.add(ArgoRefField.EQ_USES_ACCESSORIES);
        eqFields.add(ArgoRefField.EQ_IS_TEMPERATURE_CONTROLLED);
        eqFields.add(ArgoRefField.EQ_OOG_OK);
        eqFields.add(ArgoRefField.EQ_IS_UNSEALABLE);
        eqFields.add(ArgoRefField.EQ_HAS_WHEELS);
        eqFields.add(ArgoRefField.EQ_IS_OPEN);
        eqFields.add(ArgoRefField.EQ_STRENGTH_CODE);
        eqFields.add(ArgoRefField.EQ_CSC_EXPIRATION);
        eqFields.add(ArgoRefField.EQ_BUILD_DATE);
        eqFields.add(ArgoRefField.EQ_TANK_RAILS);
        
        // The primary equipment is looked up unconditionally, by whatever key the unit query
        // returned.
        Serializable eqGKey = (Serializable) _unitValues.getFieldValue(UnitField.UNIT_PRIMARY_UE_EQ_GKEY);
        _primEqValues = ViewHelper.getEntityFieldValues("Equipment", eqGKey, eqFields, true);
        
        // Reuses eqGKey for the carriage equipment key; a null key here means the unit has no
        // chassis.
        eqGKey = (Serializable) _unitValues.getFieldValue(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
        _hasChassis = eqGKey != null;
        // Without a chassis no second query is made, and an empty ValueObject is stored so the
        // field is never left null.
        if (!_hasChassis) {
            _crgeEqValues = new ValueObject(null);
        }
        else {
            _crgeEqValues = ViewHelper.getEntityFieldValues("Equipment", eqGKey, eqFields, true);
        }
    }
    
    // Build the panels of information
    private ULCComponent getPaneLeft() {
        // Each field is read from the holder passed with it, which must be the holder whose list
        // in fetchValues requested that field; this pane mixes unit and primary equipment values.
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.CONTAINER_BASICS), true);
        pb.addFieldToPane(ArgoRefField.EQ_ID_FULL, _primEqValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_EQTYPE_ID, _unitValues);
        pb.addFieldToPane(ArgoRefField.EQ_MATERIAL, _primEqValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_UE_GRADE_ID, _unitValues);
        pb.addFieldToPane(ArgoRefField.EQ_TARE_WEIGHT_KG, _primEqValues);
        pb.addFieldToPane(UnitField.UNIT_MNR_STATUS_ID, _unitValues);
        pb.addFieldToPane(ArgoRefField.EQ_CSC_EXPIRATION, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_BUILD_DATE, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_TANK_RAILS, _primEqValues); 
        // Closes the pane with a filler row, as every fixed pane here does; the chassis pane has
        // none.
        pb.addFillerRow();
        
        return pb.getComponent();
    }

    private ULCComponent getPaneCenter() {
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.OWNERSHIP), true);
        // The ownership pane takes all of its rows from the unit values, none from the equipment.
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_UE_EQ_OPERATOR_ID, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_LINE_OPERATOR_ID, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_UE_EQ_OWNER_ID, _unitValues);
        pb.addFillerRow();
        
        return pb.getComponent();
    }

    private ULCComponent getPaneRight() {
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.CAPABILITIES), true);

        pb.addFieldToPane(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_EMPTY, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_LADEN, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_MUST_STOW_BELOW_DECK, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_MUST_STOW_ABOVE_DECK, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_IS_INSULATED, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_SAFE_WEIGHT_KG, _primEqValues);
        // The strength code row is added only when the field is not hidden in the current
        // request's context; all other rows in this pane are always shown.
        if(!VisibilityUtils.isFieldHidden(UlcRequestContextFactory.currentUlcRequestContext(),ArgoRefField.EQ_STRENGTH_CODE)) {
            pb.addFieldToPane(ArgoRefField.EQ_STRENGTH_CODE, _primEqValues);
        }
        pb.addFillerRow();
        
        return pb.getComponent();
    }

    private ULCComponent getPaneLowerLeft() {
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.SEALS), true);
        // Seal numbers and the sealed flag all come from the unit values.
        pb.addFieldToPane(UnitField.UNIT_SEAL_NBR1, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_SEAL_NBR2, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_SEAL_NBR3, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_SEAL_NBR4, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_IS_CTR_SEALED, _unitValues);
        pb.addFillerRow();
        
        return pb.getComponent();
    }

    private ULCComponent getPaneLowerRight() {
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.MORE), true);
        pb.addFieldToPane(ArgoRefField.EQ_ISO_GROUP, _primEqValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH, _unitValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_EQTYPE_HEIGHT, _unitValues);
        pb.addFieldToPane(ArgoRefField.EQ_LENGTH_MM, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_HEIGHT_MM, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_WIDTH_MM, _primEqValues);
        pb.addFieldToPane(ArgoRefField.EQ_DATA_SOURCE, _primEqValues);
        pb.addFieldToPane(UnitField.UNIT_PRIMARY_EQ_SPARCS_DAMAGE_CODE, _unitValues);
        pb.addFillerRow();
        // Flex fields are appended after the filler row, and only to this pane.
        setFlexFieldPane(pb);
        
        return pb.getComponent();
    }
    
    private ULCComponent getPaneChassis() {
        // Only with a chassis: its id, dimensions and weights come from _crgeEqValues, while its
        // operator comes from _unitValues.
        if (_hasChassis) {
            SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.CHASSIS), true);
            pb.addFieldToPane(ArgoRefField.EQ_ID_FULL, _crgeEqValues);
            pb.addFieldToPane(UnitField.UNIT_CARRIAGE_UE_EQ_OPERATOR_ID, _unitValues);
            pb.addFieldToPane(ArgoRefField.EQ_LENGTH_MM, _crgeEqValues);
            pb.addFieldToPane(ArgoRefField.EQ_HEIGHT_MM, _crgeEqValues);
            pb.addFieldToPane(ArgoRefField.EQ_WIDTH_MM, _crgeEqValues);
            pb.addFieldToPane(ArgoRefField.EQ_TARE_WEIGHT_KG, _crgeEqValues);
            pb.addFieldToPane(ArgoRefField.EQ_SAFE_WEIGHT_KG, _crgeEqValues);
            
            return pb.getComponent();
        }
        
        // A plain filler keeps the lower row at three cells when there is no carriage equipment.
        return new ULCFiller();
    }
}
