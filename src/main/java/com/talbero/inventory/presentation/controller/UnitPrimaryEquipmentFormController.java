/*
 * Shows a unit's equipment form plus a block of chassis fields taken from a second Equipment
 * record. initForm reads the chassis key from the Unit and sets _hasChassis. configure then loads
 * the chassis values, or an empty holder when there is no chassis. setWidgetValue fills any widget
 * listed in CHASSIS_EQUIP_FIELDS from those values, and beforeRender shows the "CHASSIS" component
 * only when a chassis exists. The code relies on initForm running before configure, and configure
 * before setWidgetValue, since each reads state the earlier one sets.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * Form controller for a unit's primary equipment, also showing the fields of the chassis carrying the unit.
 *
 */
public class UnitPrimaryEquipmentFormController extends UnitBaseFormController {

    /**
     * Id of the form component that beforeRender shows or hides.
     */
    private static final String CHASSIS = "CHASSIS";
    /**
     * Chassis equipment key read from the Unit; null when the unit carries no chassis.
     */
    private Serializable _eqGKey;
    private boolean _hasChassis;
    /**
     * Chassis field values; configure must assign this before setWidgetValue handles a chassis
     * field.
     */
    private ValueHolder _crgeEqValues;

    @Override
    public void beforeRender() {
        getFormUiProcessor().showComponent(CHASSIS, _hasChassis);
    }

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {

        // Matching is by metafield id alone, so every widget whose id is in the list takes the
        // chassis value and inValue is ignored.
        if (CHASSIS_EQUIP_FIELDS.contains(inWidget.getMetafieldId())) {
            // With no chassis, this queries the empty ValueObject built in configure.
            inWidget.setValue(_crgeEqValues.getFieldValue(inWidget.getMetafieldId()));
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }

    /**
     * Looks up the unit's chassis equipment before initializing the form.
     *
     * @return boolean
     */
    @Override
    public boolean initForm() {
        getUfvGkey();
        // The chassis key is read from the Unit, not from the UFV.
        _eqGKey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
        // _hasChassis is true exactly when the Unit has a chassis key.
        _hasChassis = _eqGKey != null;

        // The base init runs after the chassis lookup, so _hasChassis is already known.
        boolean initValues = super.initForm();
        return initValues;
    }


    @Override
    protected void configure() {
        super.configure();

        if (!_hasChassis) {
            // An empty holder instead of null lets setWidgetValue read it without a null check.
            _crgeEqValues = new ValueObject(null);
        } else {
            // All listed chassis fields are fetched in one call for the Equipment record keyed by
            // _eqGKey.
            _crgeEqValues = ViewHelper.getEntityFieldValues("Equipment", _eqGKey, CHASSIS_EQUIP_FIELDS, true);
        }
    }

    /**
     * Static and filled at class load, so it is ready before any instance calls configure or
     * setWidgetValue.
     */
    private static final MetafieldIdList CHASSIS_EQUIP_FIELDS = new MetafieldIdList();

    static {
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_GKEY);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_SCOPE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_DATA_SOURCE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_ID_FULL);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_LENGTH_MM);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_HEIGHT_MM);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_WIDTH_MM);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_ISO_GROUP);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_LEASE_EXPIRATION);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_BUILD_DATE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_EMPTY);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_NO_STOW_ON_TOP_IF_LADEN);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_MUST_STOW_BELOW_DECK);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_MUST_STOW_ABOVE_DECK);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_IS_P_O_S);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_IS_INSULATED);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_MATERIAL);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_TRANSPONDER_TYPE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_TRANSPONDER_ID);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_TIME_TRANSPONDER_INSTALL);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_USES_ACCESSORIES);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_IS_TEMPERATURE_CONTROLLED);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_OOG_OK);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_IS_UNSEALABLE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_HAS_WHEELS);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_IS_OPEN);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_STRENGTH_CODE);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_CSC_EXPIRATION);
        CHASSIS_EQUIP_FIELDS.add(ArgoRefField.EQ_BUILD_DATE);
    }

}
