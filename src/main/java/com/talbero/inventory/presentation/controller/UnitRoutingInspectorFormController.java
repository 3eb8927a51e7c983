/*
 * Prepares the routing part of a unit inspector form. On configure it loads a fixed set of unit
 * fields and, when the form has a facility visit, a few visit fields, and caches both.
 * setWidgetValue then replaces the value shown in the seven routing-point widgets (OPL, POL, POD,
 * POD2, OPT1 to OPT3) with a label built from the cached unit values. includeField hides the
 * shipper and consignee fields from users without the shipper/consignee inspect privilege.
 * configure must run before setWidgetValue, because addDescription reads the cached unit values.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

public class UnitRoutingInspectorFormController extends UnitBaseFormController {


    /**
     * Visit values loaded by fetchUfvValues; after configure this is never null, and holds an
     * empty ValueObject when no visit values were loaded.
     */
    private ValueHolder _ufvValues;                           // ufv value holder
    /**
     * Unit values loaded by fetchUnitValues and read by addDescription for each routing widget.
     */
    private ValueObject _unitValues;

    @Override
    protected void configure() {
        super.configure();

        // Both caches are filled after the base configuration; setWidgetValue depends on
        // _unitValues being set here.
        fetchUnitValues();
        fetchUfvValues();
    }

    /**
     * For the seven routing widgets the incoming value is ignored and the text comes from the
     * cached unit values instead; any other widget goes to the base class unchanged.
     */
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // Widgets are matched by the routing id field qualified through UnitFacilityVisit, while
        // addDescription receives the unqualified unit id, terminal and name fields.
        if (UnitField.getQualifiedField(UnitField.UNIT_OPL_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_OPL_ID, UnitField.UNIT_OPL_TERMINAL, UnitField.UNIT_OPL_NAME));
        } else if (UnitField.getQualifiedField(UnitField.UNIT_POL_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_POL_ID, UnitField.UNIT_POL_TERMINAL, UnitField.UNIT_POL_NAME));
        } else if (UnitField.getQualifiedField(UnitField.UNIT_POD_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME));
        } else if (UnitField.getQualifiedField(UnitField.UNIT_POD2_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_POD2_ID, UnitField.UNIT_POD2_TERMINAL, UnitField.UNIT_POD2_NAME));
        } else if (UnitField.getQualifiedField(UnitField.UNIT_OPT1_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_OPT1_ID, UnitField.UNIT_OPT1_TERMINAL, UnitField.UNIT_OPT1_NAME));

        } else if (UnitField.getQualifiedField(UnitField.UNIT_OPT2_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_OPT2_ID, UnitField.UNIT_OPT2_TERMINAL, UnitField.UNIT_OPT2_NAME));

        } else if (UnitField.getQualifiedField(UnitField.UNIT_OPT3_ID, "UnitFacilityVisit").equals(inWidget.getMetafieldId())) {
            inWidget.setValue(addDescription(UnitField.UNIT_OPT3_ID, UnitField.UNIT_OPT3_TERMINAL, UnitField.UNIT_OPT3_NAME));
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }


    /**
     * Fetch fields from the Unit information.
     */
    private void fetchUnitValues() {
        // The seven id/terminal/name triplets fetched below are what addDescription reads, so keep
        // them matched with the branches of setWidgetValue.
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(UnitField.UNIT_DECLARED_IB_ID);
        fields.add(UnitField.UNIT_GDS_ORIGIN);
        fields.add(UnitField.UNIT_GROUP_ID);
        fields.add(UnitField.UNIT_RTG_DECLARED_CV_ID);
        fields.add(UnitField.UNIT_RTG_CARRIER_SERVICE_ID);
        fields.add(UnitField.UNIT_REMARK);


        fields.add(UnitField.UNIT_OPL_ID);
        fields.add(UnitField.UNIT_OPL_TERMINAL);
        fields.add(UnitField.UNIT_OPL_NAME);
        fields.add(UnitField.UNIT_POL_ID);
        fields.add(UnitField.UNIT_POL_TERMINAL);
        fields.add(UnitField.UNIT_POL_NAME);
        fields.add(UnitField.UNIT_POD_ID);
        fields.add(UnitField.UNIT_POD_TERMINAL);
        fields.add(UnitField.UNIT_POD_NAME);
        fields.add(UnitField.UNIT_POD2_ID);
        fields.add(UnitField.UNIT_POD2_TERMINAL);
        fields.add(UnitField.UNIT_POD2_NAME);
        fields.add(UnitField.UNIT_OPT1_ID);
        fields.add(UnitField.UNIT_OPT1_TERMINAL);
        fields.add(UnitField.UNIT_OPT1_NAME);
        fields.add(UnitField.UNIT_OPT2_ID);
        fields.add(UnitField.UNIT_OPT2_TERMINAL);
        fields.add(UnitField.UNIT_OPT2_NAME);
        fields.add(UnitField.UNIT_OPT3_ID);
        fields.add(UnitField.UNIT_OPT3_TERMINAL);
        fields.add(UnitField.UNIT_OPT3_NAME);
        
        fields.add(UnitField.UNIT_GDS_DESTINATION);
        fields.add(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
        fields.add(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
        fields.add(UnitField.UNIT_RTG_DESCRIPTION);        
        fields.add(UnitField.UNIT_RTG_POD2);
        fields.add(UnitField.UNIT_RTG_TRUCKING_COMPANY);
        fields.add(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
        fields.add(UnitField.UNIT_DRAY_STATUS);
        fields.add(InventoryBizMetafield.UNIT_FLAG1_REFERENCE_ID);

        fields.add(UnitField.UNIT_IMPEDIMENT_VESSEL);
        fields.add(UnitField.UNIT_IMPEDIMENT_ROAD);
        fields.add(UnitField.UNIT_IMPEDIMENT_RAIL);
        fields.add(UnitField.UNIT_PRIMARY_EQ_RETURN_TO_LOC);
        fields.add(UnitField.UNIT_WAY_BILL_NBR);
        fields.add(UnitField.UNIT_WAY_BILL_DATE);
        fields.add(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
        fields.add(UnitField.UNIT_RTG_BOND_DESTINATION);
        fields.add(InventoryField.UNIT_AGENT1);
        fields.add(InventoryField.UNIT_AGENT2);

        // All listed unit fields are read in one call using the form's unit gkey, and the result
        // is kept until configure runs again.
        _unitValues = FrameworkPresentationUtils.getEntityFieldValues("Unit",
                getUnitGkey(),fields, true);
    }

    /**
     * Builds the display text for one routing point. With id X and a terminal value D (or the name
     * when the terminal is null), the result is "D (X)". A null id is returned unchanged, and
     * neither description field is read. The id field's value is cast to String.
     */
    private String addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field) {
        String value = (String) _unitValues.getFieldValue(inIdField);
        String enhancedValue = value;
        if (value != null) {
            Object desc = _unitValues.getFieldValue(inName1Field);
            if (desc == null) {
                desc = _unitValues.getFieldValue(inName2Field);
            }
            enhancedValue = desc + " (" + value + ")";
        }
        return enhancedValue;
    } 

    /**
     * Fetch the necessary fields from the Unit Facility Visit with current information.
     */
    private void fetchUfvValues() {

        // Visit fields are queried only when the form has a visit gkey.
        if (getUfvGkey() != null) {
            MetafieldIdList fields = new MetafieldIdList();
            fields.add(UnitField.UFV_ACTUAL_IB_ID);
            fields.add(UnitField.UFV_INTENDED_OB_ID);
            fields.add(UnitField.UFV_ACTUAL_OB_ID);
            fields.add(InventoryBizMetafield.UFV_IS_CALLING_CSI_COUNTRY);
            _ufvValues = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", getUfvGkey(), fields, true);
        }
        // Covers both a missing visit gkey and a null lookup result, so later reads of _ufvValues
        // need no null check.
        if (_ufvValues == null) {
            _ufvValues = new ValueObject(null);
        }
    }

       /**
        * Shipper and consignee strings are shown only when the user holds
        * INSPECT_UNIT_SHIPPERCONSIGNEE for this form's primary keys, and even then the base class
        * still decides. Every other field is left to the base class.
        */
       protected boolean includeField(FieldUsage inFieldUsage) {
        if (UnitField.UFV_GDS_SHIPPER_AS_STRING.equals(inFieldUsage.getMetafieldId())) {
            return isAllowed(ArgoPrivs.INSPECT_UNIT_SHIPPERCONSIGNEE, getPrimaryKeys()) ? super.includeField(inFieldUsage) : Boolean.FALSE;
        } else if (UnitField.UFV_GDS_CONSIGNEE_AS_STRING.equals(inFieldUsage.getMetafieldId())) {
            return isAllowed(ArgoPrivs.INSPECT_UNIT_SHIPPERCONSIGNEE, getPrimaryKeys()) ? super.includeField(inFieldUsage) : Boolean.FALSE;
        }
        return super.includeField(inFieldUsage);
    }
}
