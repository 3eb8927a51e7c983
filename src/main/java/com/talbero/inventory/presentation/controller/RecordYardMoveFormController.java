/*
 * Drives the Record Yard Move form, which submits through the invRecordYardMove business call.
 * After a successful move it reports the unit and its new yard slot, then resets the inputs for
 * the next unit.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;

public class RecordYardMoveFormController extends DefaultShowUnitDigitsFormController {

    /**
     * Creates a form title for the form.
     *
     * @return
     */
    public String createFormViewTitle() {
        return "Record Yard Move";
    }

    /**
     * Gets command to create or update data.
     *
     * @return
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The response handler runs the default handling first, and a failed request gets no
        // further processing.
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invRecordYardMove") {
            protected void handleResponse(BizResponse inOutBizResponse) {
                super.handleResponse(inOutBizResponse);
                if (!inOutBizResponse.hasRequestFailed()) {
                    QueryResult qr = inOutBizResponse.getQueryResult();
                    // All values are read from the first row of the query result; the visit gkey
                    // is kept in the inherited _ufvKey field.
                    _ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
                    Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                    Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);
                    // The unit digits and the yard slot fill the UNIT_MOVED_IN_YARD message, in
                    // that order.
                    Object[] parms = new Object[]{
                            eqId,
                            slot
                    };
                    setSuccessMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_MOVED_IN_YARD, parms));
                    // Clearing both inputs and focusing the unit digits field readies the form for
                    // the next unit. Execute is disabled and the inspect button is enabled.
                    assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                    assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
                    focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                    getButton(FrameworkUserActions.EXECUTE).setEnabled(false);
                    _inspectButton.setEnabled(true);
                }

            }
        };
    }
}
