/*
 * Unit reefer-requirements form that reads temperatures from either the Fahrenheit-side or the
 * Celsius fields, depending on the unit's show-Fahrenheit flag. initForm runs the base init, reads
 * the flag into _showF, then fetches one batch of Unit fields into _unitValues. When the flag is
 * off, setWidgetValue fills the three generic temperature widgets from the Celsius fields in that
 * batch. The reefer record table widget is always created editable, and its value is set to the
 * unit key.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.DelegatingFieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.web.InventoryGuiMetafield;

/**
 *
 * Purpose	:   To handle the fahrenheit fields on unit reefer requirements screen
 */
public class UnitReeferRequirementsFormController extends UnitBaseFormController {
    private ValueObject _unitValues;
    /**
     * Null until initForm sets it; setWidgetValue unboxes it, so initForm must run first.
     */
    private Boolean _showF;


    @Override
    public boolean initForm() {
        boolean initValues = super.initForm();
        // The flag is read before fetchValues because it decides which temperature fields are
        // loaded.
        _showF = showF();
        // The returned holder is unused here; the _unitValues field is what setWidgetValue reads.
        this.fetchValues();
        return initValues;
    }

    @Override
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
        //unit reefer log panel being editable always on reefer requirements screen
        if (InventoryGuiMetafield.UNIT_REEFER_RECORD_TABLE_KEY.equals(inFieldUsage.getMetafieldId())) {
            // Only the display mode is overridden, to EDITABLE whatever the configuration says;
            // everything else delegates to the wrapped usage.
            inFieldUsage = (new DelegatingFieldUsage(inFieldUsage) {
                @Override
                public DisplayMode getDisplayMode() {
                    return DisplayMode.EDITABLE;
                }
            });
        }
        return super.createFormWidget(inFieldUsage);
    }


    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        //the reefer record table is set with the unit gkey instead of inValue
        if (InventoryGuiMetafield.UNIT_REEFER_RECORD_TABLE_KEY.equals(inWidget.getMetafieldId())) {
            inWidget.setValue(getUnitGkey());
        } else {
            // Example: flag false and widget UNIT_GDS_TEMP_SET_POINT, so the value comes from
            // UNIT_GDS_RFREQ_TEMP_SET_POINT_C and inValue is ignored.
            if (!_showF) { // if F is not enabled then values will come from celsius fields
                if (UnitField.UNIT_GDS_TEMP_SET_POINT.equals(inWidget.getMetafieldId())) {
                    inWidget.setValue(_unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
                } else if (UnitField.UNIT_GDS_TEMP_LIMIT_MIN.equals(inWidget.getMetafieldId())) {
                    inWidget.setValue(_unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C));
                } else if (UnitField.UNIT_GDS_TEMP_LIMIT_MAX.equals(inWidget.getMetafieldId())) {
                    inWidget.setValue(_unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C));
                } else {
                    super.setWidgetValue(inWidget, inValue);
                }
            } else {
                // With the flag on, the base class fills every widget, the temperature ones
                // included, from inValue.
                super.setWidgetValue(inWidget, inValue);
            }
        }
    }

    private ValueHolder fetchValues() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(UnitField.UNIT_REQUIRES_POWER);
        // Only one temperature trio is loaded, matching the mapping in setWidgetValue.
        if (_showF) { //if F enabled then values read from those fields and no need to read celsius fields
            fields.add(UnitField.UNIT_GDS_TEMP_SET_POINT);
            fields.add(UnitField.UNIT_GDS_TEMP_LIMIT_MIN);
            fields.add(UnitField.UNIT_GDS_TEMP_LIMIT_MAX);
        } else {
            fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);  // if F not enabled then read celsius fields
            fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
            fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
        }
        fields.add(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
        fields.add(UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
        fields.add(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
        fields.add(UnitField.UNIT_GDS_RFREQ_CO2_PCT);
        fields.add(UnitField.UNIT_GDS_RFREQ_O2_PCT);

        fields.add(UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
        fields.add(UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);

        fields.add(UnitField.UNIT_IS_POWERED);
        fields.add(UnitField.UNIT_WANT_POWERED);
        fields.add(UnitField.UNIT_POWER_RQST_TIME);
        fields.add(UnitField.UNIT_GDS_GKEY);
        fields.add(InventoryBizMetafield.UNIT_REEFER_RECORD_TABLE_KEY);
        // All fields are fetched in one call for the Unit keyed by getUnitGkey.
        _unitValues = FrameworkPresentationUtils.getEntityFieldValues("Unit", getUnitGkey(), fields, true);
        return _unitValues;
    }

    private boolean showF() {
        Object o = FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
        // A null flag reads as false, so the Celsius path is the default.
        return o != null && (Boolean)o;
    }
}
