/*
 * Extends the unit-digits form for discharging a unit from a vessel, with an optional chassis and
 * a slot on that chassis. The slot dropdown starts disabled. Each change of the chassis field
 * looks up that equipment on the server and turns its type's comma-separated slot labels into the
 * dropdown's choices. On a successful discharge, the form sets a message naming the unit, yard
 * slot and vessel visit, clears the unit, slot and chassis fields, empties the slot choices and
 * returns focus to the unit field for the next entry.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.lang.Strings;

public class VesselDischargeFormController extends DefaultShowUnitDigitsFormController {
    private static final Logger LOGGER = Logger.getLogger(VesselDischargeFormController.class);

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();

        //Disable slot on carriage widget when form first opens.
        ICarinaWidget eqSlotWidget = getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
        // Each widget is null-checked, so a form without the slot or chassis field still opens.
        if(eqSlotWidget != null) {
            eqSlotWidget.setEnabled(false);
        }
        // Registers the listener that keeps the slot dropdown in step with the chassis field.
        createEquipmentNumberListener();
    }

    /**
     * Attaches a value listener to the chassis field; each change rebuilds the slot dropdown
     * through configureSlotOnCarriage.
     */
    private void createEquipmentNumberListener() {
        ICarinaWidget eqNumberWidget = (ICarinaWidget) getFormWidget(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS);
        if(eqNumberWidget != null) {
            eqNumberWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // A BizFailure from the lookup is logged and swallowed, so a failed equipment
                    // query leaves the slot widget as it was.
                    try {
                        configureSlotOnCarriage();
                    } catch(BizFailure failure) {
                        LOGGER.error("createEqtypClassListener.actionPerformed failed with: ", failure);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the slot dropdown from the chassis field's current value. A non-null chassis id is
     * looked up on the server; when the equipment, its type and the type's slot labels are all
     * found, the labels become the choices and the widget is enabled, otherwise the widget is left
     * untouched. A null id clears the choices and disables the widget.
     */
    private void configureSlotOnCarriage() {

        ICarinaWidget eqNumberWidget = (ICarinaWidget) getFormWidget(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS);
        String eqId = null;
        if(eqNumberWidget != null) {
            eqId = (String) eqNumberWidget.getValue();
        }
        ICarinaLovWidget eqSlotWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
        // An empty string is not null, so it still goes to the server lookup rather than taking
        // the disable branch.
        if(eqId != null) {
            ValueHolder valueHolder = getEquipmentProperties(eqId);
            Serializable eqtypId = valueHolder == null ? null : (Serializable) valueHolder.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
            if(eqtypId != null) {
                String slotLabels = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqtypId, ArgoRefField.EQTYP_SLOT_LABELS);
                if(slotLabels != null) {
                    List<ValueObject> slotValues = new ArrayList();
                    // Parses the labels as the slot-on-carriage form does: "L,,R" gives choices id
                    // "1"/"L" and id "3"/"R", so blanks are skipped but positions are kept.
                    String[] slots = slotLabels.split(",");
                    for(int i = 0; i < slots.length; i++) {
                        int x = i + 1;
                        String slot = slots[i];
                        if(!Strings.isBlank(slot)) {
                            ValueObject vo = new ValueObject(null);
                            vo = new ValueObject("EquipType");
                            vo.setFieldValue(ArgoRefField.EQTYP_ID, Integer.toString(x));
                            vo.setFieldValue(ArgoRefField.EQTYP_SLOT_LABELS, slot);
                            slotValues.add(vo);
                        }
                    }
                    // Set custom values for the Slot on Carriage dropdown based on the eqpt's type
                    CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", slotValues.toArray(new ValueObject[slotValues.size()]));
                    if(eqSlotWidget != null) {
                        eqSlotWidget.setLovKey(lovKey);
                        eqSlotWidget.setEnabled(true);
                    }
                }
            }
        } else {
            //disable it.
            CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", new ValueObject[0]);
            // The empty custom list is set before disabling, so no choices from an earlier chassis
            // stay in the dropdown.
            if(eqSlotWidget != null) {
                eqSlotWidget.setLovKey(lovKey);
                eqSlotWidget.setEnabled(false);
            }
        }
    }

    // Provides a means of refreshing the slot on carriage widget when needed.
    private void resetSlotOnCarriageWidget() {
        // Sets the framework's empty list on the slot widget after a successful discharge; it does
        // not change whether the widget is enabled.
        ICarinaLovWidget slotOnCarriageWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
        if(slotOnCarriageWidget != null) {
            slotOnCarriageWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
        }
    }

    /**
     * Sends a query to the server to get the properties of the equipment with the given number.
     * @param inId Equipment Number
     * @return ValueHolder from the server containing the equipment properties, or null if the
     * request failed or no equipment matched.
     */
    private ValueHolder getEquipmentProperties(String inId) {
        // Parameters are keyed by each field's toString form.
        BizRequest request = new BizRequest(getUserContext());
        //Equipment class is left unset.
        request.setParameter(ArgoRefField.EQ_CLASS.toString(), null);
        //Put equipment number that was being operated upon.
        request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);
        BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
        // A failed request and an empty result both map to null, which configureSlotOnCarriage
        // treats as having no equipment type.
        if(response.hasRequestFailed()) {
            return null;
        }
        QueryResult queryResult = response.getQueryResult();
        if(queryResult == null || queryResult.getTotalResultCount() == 0) {
            return null;
        }
        // Only the first matching row is used if several come back.
        return queryResult.getValueHolder(0);
    }

    private UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }


    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // Sends the invDischargeFromVessel request; the extra steps run after the parent command's
        // own response handling and only when the request succeeded.
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invDischargeFromVessel") {
            protected void handleResponse(BizResponse inOutBizResponse) {
                super.handleResponse(inOutBizResponse);
                if(!inOutBizResponse.hasRequestFailed()) {
                    QueryResult qr = inOutBizResponse.getQueryResult();
                    // The new visit gkey is stored on the controller, and every value here is read
                    // from the first result row.
                    VesselDischargeFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
                    Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                    Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);
                    Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_DISCH_VESSEL);
                    // Message parameters in order: unit id, yard slot, discharge vessel visit.
                    Object[] parms = {eqId, slot, visitRef};
                    setSuccessMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_DISCHARGED_TO_YARD, parms));
                    // Clearing the unit, yard slot and chassis readies the form for the next unit;
                    // the slot choices are emptied separately below.
                    VesselDischargeFormController.this.assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                    VesselDischargeFormController.this.assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
                    VesselDischargeFormController.this.assignField(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, null);
                    VesselDischargeFormController.this.resetSlotOnCarriageWidget();
                    focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                    // The inspect button is enabled after every successful discharge.
                    VesselDischargeFormController.this._inspectButton.setEnabled(true);
                }
            }
        };
    }
}
