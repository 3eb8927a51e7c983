/*
 * Drives a form for choosing a unit's slot on its carriage. When the form is configured, it
 * follows the unit facility visit to its unit. For a primary unit in a combo, it then follows the
 * attached carriage equipment to that equipment's type, whose comma-separated slot labels become
 * the dropdown's choices. When the framework fills widgets, the slot dropdown takes the slot from
 * the visit's last known position instead of the passed value, and after a submit, messages are
 * shown and the dialog closes.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.lang.Strings;

/**
 * Controller for the form that allows you to update the slot on carriage for a unit when chassis is attached.
 *
 */
public class UpdateUfvPosSlotOnCarriageFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        // Gkey of the unit facility visit the form edits; every lookup below starts from it.
        Serializable gkey = getEntityGkey();
        ICarinaLovWidget eqSlotWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);

        //--[1]-- Check the Unit's Equipment Role. Disable if "UE" is not primary.
        Serializable unit = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", gkey, InventoryField.UFV_UNIT);
        // A missing unit, a unit without a combo, or a role other than primary falls through to
        // the disable at the end.
        if(unit != null) {
            Object combo = FrameworkPresentationUtils.getEntityFieldValue("Unit", unit, InventoryField.UNIT_COMBO);
            if(combo != null) {
                EqUnitRoleEnum role = (EqUnitRoleEnum) FrameworkPresentationUtils.getEntityFieldValue("Unit", unit, InventoryField.UNIT_EQ_ROLE);
                // Only a primary unit returns early; if its carriage, equipment type or slot
                // labels are missing, the widget is neither disabled nor given new choices and
                // keeps its current state.
                if(EqUnitRoleEnum.PRIMARY.equals(role)) {

                    // --[2]-- unit is primary, get the chassis equipment attached.
                    Serializable equipId = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", gkey, InventoryField.UFV_UNIT_CARRIAGE_UE_GKEY);
                    if(equipId != null) {

                        // --[3]-- get slot labels from the Equipment's type
                        Serializable eqTypeId = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Equipment", equipId, ArgoRefField.EQ_EQUIP_TYPE);
                        if(eqTypeId != null) {
                            String slotLabels = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeId, ArgoRefField.EQTYP_SLOT_LABELS);
                            if(slotLabels != null) {

                                List<ValueObject> slotValues = new ArrayList();
                                // Example: labels "A,,B" split into "A", "" and "B"; the blank
                                // entry is skipped, giving choices id "1"/"A" and id "3"/"B", so
                                // ids keep each label's one-based position rather than being
                                // renumbered. Trailing empty entries are dropped by split itself,
                                // and labels are not trimmed.
                                String[] slots = slotLabels.split(",");
                                for(int i = 0; i < slots.length; i++) {
                                    int x = i + 1;
                                    String slot = slots[i];
                                    if(!Strings.isBlank(slot)) {
                                        ValueObject vo = new ValueObject(null);
                                        // Each choice is an EquipType value object whose id field
                                        // holds the position and whose slot-labels field holds the
                                        // single label.
                                        vo = new ValueObject("EquipType");
                                        vo.setFieldValue(ArgoRefField.EQTYP_ID, Integer.toString(x));
                                        vo.setFieldValue(ArgoRefField.EQTYP_SLOT_LABELS, slot);
                                        slotValues.add(vo);
                                    }
                                }

                                // Set custom values for the Slot on Carriage dropdown based on the eqpt's type
                                CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", slotValues.toArray(new ValueObject[slotValues.size()]));
                                eqSlotWidget.setLovKey(lovKey);
                                eqSlotWidget.setEnabled(true);
                            }
                        }
                    }
                    return;
                }
            }
        }
        // Reached when the unit is not the primary member of a combo, so no slot can be chosen.
        eqSlotWidget.setEnabled(false);

    }

    /**
     * Shows info messages from the response after the normal after-submit handling, then hides
     * this form's window.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this) {
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                FrameworkPresentationUtils.displayMessagesIfNeeded(inOutBizResponse, MessageLevel.INFO, null, null);
                // Close the dialog window.
                UpdateUfvPosSlotOnCarriageFormController.this.getFormUiProcessor().hideWindow(getFormController());
            }
        };
    }

    /**
     * For the slot widget the passed value is ignored and the value comes from the visit's last
     * known position; if there is no position or no slot on it, the widget is left unset. All
     * other widgets go through the default path.
     */
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        //Set the Slot on carriage widget to the last known position for the Unit.
        PresentationContextUtils.getRequestContext();
        ICarinaLovWidget eqSlotWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
        if(inWidget.equals(eqSlotWidget)) {
            LocPosition locPosition = (LocPosition) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(), InventoryField.UFV_LAST_KNOWN_POSITION);
            if(locPosition != null) {
                String slotOnCarriage = locPosition.getPosSlotOnCarriage();
                if(slotOnCarriage != null) {
                    eqSlotWidget.setValue(slotOnCarriage);
                }
            }
        }else{
            super.setWidgetValue(inWidget, inValue);
        }
    }

}
