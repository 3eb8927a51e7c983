/*
 * Drives a unit power-status form: a listener on the powered widget turns the record-service
 * widget on and checks it only when the chosen power state differs from the stored one, and turns
 * it off and unchecks it otherwise. On submit, the form's field changes are not applied to the
 * edited entity. Its unit key is read from the UFV_UNIT_GKEY field instead, and one crud operation
 * on "Unit" is sent through the "invUpdateOnPowerStatus" business request. configure must run for
 * the listener to exist, since that is where it is attached.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class UnitPowerStatusFormController extends ArgoDefaultFormController {

    @Override
    protected void configure() {
        super.configure();
        // The record-service widget starts disabled, so it cannot be set until the power value
        // changes; the null check covers forms that lack this field.
        ICarinaWidget recordServiceWidget = getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
        if (recordServiceWidget != null) {
            recordServiceWidget.setEnabled(false);
        }
        createOnOffPowerListener();
    }


    private void createOnOffPowerListener() {
        final ICarinaWidget onOffPowerWidget = getFormWidget(UnitField.UFV_IS_POWERED);
        final ICarinaWidget recordServiceWidget = getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
        // Nothing is wired when both widgets are missing; if only the record-service widget
        // exists, the check below also skips the listener.
        if (onOffPowerWidget == null && recordServiceWidget == null) {
            return;
        }
        if(onOffPowerWidget != null) {
          onOffPowerWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                // The stored value is read on every change, so the comparison is always against
                // the persisted state, not the previous widget value; it can be null when the
                // field is unset.
                Boolean wasOnPower = (Boolean) FrameworkPresentationUtils.getEntityFieldValue(UnitPowerStatusFormController.this.getEntityName(), UnitPowerStatusFormController.this.getEntityGkey(), UnitField.UFV_IS_POWERED);
                Object value = onOffPowerWidget.getValue();
                // Anything other than a Boolean, null included, counts as off: stored TRUE and
                // widget null gives false, which differs, so record-service becomes TRUE and
                // enabled.
                Boolean nowOnPower = value instanceof Boolean && ((Boolean)value).booleanValue();
                if(recordServiceWidget != null){
                    // Because equals(null) is false, a null stored value makes every change enable
                    // record-service, even switching to off.
                    if(!nowOnPower.equals(wasOnPower)) {
                        recordServiceWidget.setValue(Boolean.TRUE);
                        recordServiceWidget.setEnabled(true);
                    }else {
                        recordServiceWidget.setValue(Boolean.FALSE);
                        recordServiceWidget.setEnabled(false);
                    }
                }
            }
          });
        }

    }

    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // Replaces the default submit while keeping the form's own submit listener.
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override
            @NotNull
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

                // Need the UFV's Unit key, not the UFV key passed in inEntityGkey.
                Serializable unitGkey = (Serializable)FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inEntityGkey, UnitField.UFV_UNIT_GKEY);

                // The single operation targets the Unit keyed by unitGkey and carries the form's
                // FieldChanges as collected.
                CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", inOutFieldChanges, new Serializable[] {unitGkey});
                request.addCrudOperation(crudOperation);

                // The response from the business request is returned unchanged as the submit
                // result.
                return CrudDelegate.executeBizRequest(request, "invUpdateOnPowerStatus");
            }
        };
    }

}
