/*
 * Applies a flag to an inbound unit from a unit-digits form. configure attaches an
 * EquipmentIdListener to the UNIT_ID widget. The submit command sends the form through the
 * "invApplyFlagToInboundUnit" action. Error handling stays with the inherited handleResponse,
 * which runs first. When the request did not fail, the first result row supplies the unit visit
 * key, which enables the inspect controls, and the values for a translated success message. The
 * unit, reference and note fields are then cleared so the next unit can be entered.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;

public class ShowInboundUnitFlagFormController extends DefaultShowUnitDigitsFormController {

    @Override
    protected void configure() {
    	// The parent's configuration runs before the listener is added.
    	super.configure();
        createUnitIdListener();
    }

    /**
     * Create a form value listener to the UNIT_ID of this form.
     */
    private void createUnitIdListener() {
        ICarinaWidget unitIdWidget = getFormWidget(InventoryField.UNIT_ID);
        // A form layout without a UNIT_ID widget simply gets no listener, and no error is raised.
        if (unitIdWidget != null) {
            unitIdWidget.addFormValueListener(new EquipmentIdListener());
        }
    }

    /**
     * Submits the form through the inbound unit flag action and resets the form on success.
     *
     * @see com.talbero.framework.presentation.ui.FormController#getCreateUpdateDataCommand()
     * @return ISubmitFormCommand
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The action name is handed to the inherited command, and only the response handling is
        // overridden here.
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invApplyFlagToInboundUnit") {

            @Override
            protected void handleResponse(BizResponse inOutBizResponse) {
                super.handleResponse(inOutBizResponse); // Error handling

                // Only a successful response resets the form, so after a failure the entered
                // values stay for correction.
                if ( ! inOutBizResponse.hasRequestFailed()){
                    QueryResult qr = inOutBizResponse.getQueryResult();
                    // Row 0 of the query result is read, and the key is stored in the inherited
                    // _ufvKey field. A null key leaves the inspect controls disabled.
                    ShowInboundUnitFlagFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
                    ICarinaWidget inspectWidget = ShowInboundUnitFlagFormController.this.getFormWidget(InventoryGuiMetafield.INSPECT_UNIT_IMAGE);
                    if (inspectWidget != null) {
                        inspectWidget.setEnabled(ShowInboundUnitFlagFormController.this._ufvKey != null);
                    }
                    Object eqId = qr.getValue(0, InventoryField.UNIT_ID);
                    Object flagId = qr.getValue(0, InventoryBizMetafield.UNIT_FLAG_TYPE);
                    Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_INBOUND_VESSEL);
                    // The order matters: flag type, unit id and inbound vessel fill the message
                    // placeholders in that sequence.
                    Object[] parms = {flagId, eqId, visitRef };
                    String successMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_FLAG_APPLIED, parms );
                    // The translated text is wrapped as a property key for the status bar and is
                    // also kept as the form's success message.
                    FrameworkPresentationUtils.setStatusBarMessage(PropertyKeyFactory.valueOf(successMsg));
                    setSuccessMsg(successMsg);
					// The unit id, reference id and note are cleared. The unit id goes first, and
					// focus returns to it below, ready for the next scan.
					ShowInboundUnitFlagFormController.this.assignField(InventoryField.UNIT_ID, null);
					ShowInboundUnitFlagFormController.this.assignField(InventoryBizMetafield.UNIT_FLAG_REFERENCE_ID, null);
					ShowInboundUnitFlagFormController.this.assignField(InventoryBizMetafield.UNIT_FLAG_NOTE, null);
					focusOnField(InventoryField.UNIT_ID);
                    // The inherited inspect button follows the same rule as the inspect widget and
                    // is enabled only when a unit visit key came back.
                    ShowInboundUnitFlagFormController.this._inspectButton.setEnabled(ShowInboundUnitFlagFormController.this._ufvKey != null);
                } 
            }
        };
    }
}
