/*
 * Adjusts a bulk shipment details form from user settings. When shipper and consignee are kept as
 * names, both text widgets accept mixed case. When true bills of lading are on, the bill of lading
 * widget is disabled; for a selection of more than one unit, it is first marked permanently
 * enabled.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.metafields.LetterCase;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ILetterCaseAwareWidget;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;

public class ShipmentDetailsFormController extends ArgoDefaultBulkUpdateFormController {

    @Override
    protected void configure() {
        super.configure();
        RequestContext context = PresentationContextUtils.getRequestContext();
        //When the Shipper/Consignee Setting is "using names" allow for mixed cases.
        if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(context.getUserContext())) {
            // Both widgets are cast to the letter case interface without null checks, so this
            // setting needs both fields on the form.
            final ICarinaWidget shipperWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_SHIPPER_AS_STRING));
            ((ILetterCaseAwareWidget) shipperWidget).setCaseSensitivity(LetterCase.MIXED);
            final ICarinaWidget consigneeWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_CONSIGNEE_AS_STRING));
            ((ILetterCaseAwareWidget) consigneeWidget).setCaseSensitivity(LetterCase.MIXED);
        }
        boolean trueBls = InventoryConfig.TRUE_BILLS_OF_LADING.isOn(context.getUserContext());
        if (trueBls) {
            ICarinaWidget blWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_BL_NBR));
            if (blWidget != null) {
                // Example: three selected keys give applySimpleForm false, so the field is
                // permanently enabled before the disable below; with one key this step is skipped.
                if (!applySimpleForm()) {
                    permanentlyEnableField(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_BL_NBR));
                }
                blWidget.setEnabled(false);

            }

        }

    }

    /**
     * Whether the form edits a single unit.
     *
     * @return true if fewer than two primary keys are selected
     */
    protected boolean applySimpleForm() {
        // Null keys give false, as do two or more; exactly zero or one key gives true.
        return getPrimaryKeys() != null && getPrimaryKeys().length < 2;
    }
}
