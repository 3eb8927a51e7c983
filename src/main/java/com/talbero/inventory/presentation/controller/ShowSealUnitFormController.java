/*
 * Records seal numbers against a unit from a unit-digits form. The submit command sends the form
 * through the "invSealUnit" action, and the inherited error handling runs first. The inspect
 * button is then enabled exactly when the request succeeded. On success, the first result row
 * supplies the unit visit key and the unit digits for a translated "unit sealed" message. The
 * digits and all four seal number fields are then cleared, and focus returns to the digits for the
 * next unit.
 */
package com.talbero.inventory.presentation.controller;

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

public class ShowSealUnitFormController extends DefaultShowUnitDigitsFormController {

    /**
     * Submits the form through the seal unit action and resets the form on success.
     *
     * @see com.talbero.framework.presentation.ui.FormController#getCreateUpdateDataCommand()
     * @return ISubmitFormCommand
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // Only response handling is overridden. Building and sending the request stay with the
        // inherited command.
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invSealUnit") {

            @Override
            protected void handleResponse(BizResponse inOutBizResponse) {
                super.handleResponse(inOutBizResponse); // Error handling
                boolean requestSucceeded = ! inOutBizResponse.hasRequestFailed();
                // The inspect button is set on failure too, so a failed request disables it and
                // clears any state left from an earlier unit.
                ShowSealUnitFormController.this.getInspectButton().setEnabled(requestSucceeded);


                if (requestSucceeded) {
                    QueryResult qr = inOutBizResponse.getQueryResult();
                    // Row 0 of the result supplies the key kept in the inherited _ufvKey field. A
                    // null key leaves the inspect widget disabled.
                    ShowSealUnitFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
                    ICarinaWidget inspectWidget = ShowSealUnitFormController.this.getFormWidget(InventoryGuiMetafield.INSPECT_UNIT_IMAGE);
                    if (inspectWidget != null) {
                        inspectWidget.setEnabled(ShowSealUnitFormController.this._ufvKey != null);
                    }
                    // The unit digits from the response, not the unit id, are the single message
                    // parameter.
                    Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                    Object[] parms = {eqId };
                    String successMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_SEALED, parms );
                    FrameworkPresentationUtils.setStatusBarMessage(PropertyKeyFactory.valueOf(successMsg));
                    // The same translated text goes to the status bar and is kept as the form's
                    // success message.
                    setSuccessMsg(successMsg);
                    // The digits and the four seal number fields are cleared, so the next unit
                    // starts from empty seal numbers.
                    ShowSealUnitFormController.this.assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                    ShowSealUnitFormController.this.assignField(InventoryField.UNIT_SEAL_NBR1, null);
                    ShowSealUnitFormController.this.assignField(InventoryField.UNIT_SEAL_NBR2, null);
                    ShowSealUnitFormController.this.assignField(InventoryField.UNIT_SEAL_NBR3, null);
                    ShowSealUnitFormController.this.assignField(InventoryField.UNIT_SEAL_NBR4, null);
                    focusOnField(InventoryBizMetafield.UNIT_DIGITS);
 
                } 
            }
        };
    }

}
