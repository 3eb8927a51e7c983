/*
 * Shows a finalized invoice and lets the user open its receipt. configure copies the invoice key,
 * draft and final numbers and amount from form attributes into fields. It also relabels the cancel
 * and execute buttons. setWidgetValue later fills the matching widgets from those cached fields,
 * so configure must run first or they show null. Pressing execute submits a request whose only
 * field change is the invoice key, runs "invViewInvoiceReceipt" and opens the returned URL as a
 * document. If no URL comes back, a BizFailure is thrown instead.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class ShowInvoiceReceiptFormController extends FormController {
    /**
     * This is the only value sent in the receipt request. It is null if the "invoiceGkey"
     * attribute was absent.
     */
    private Long _invoiceGkey;
    private String _invoiceDraftNbr;
    /**
     * It is held as Object and passed to its widget unchanged, so any attribute type is accepted.
     */
    private Object _invoiceFinalNbr;
    private Double _invoiceAmount;
    /**
     * Either button stays null when the form has no button for that action, and configure checks
     * this before using it.
     */
    private CarinaButton _viewReceiptButton;
    private CarinaButton _closeButton;


    /**
     * Submits a request for the invoice receipt and displays the returned document.
     * 
     * @see FormController#getCreateUpdateDataCommand()
     * @return ISubmitFormCommand
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The anonymous command replaces the default submit, so form edits are not saved. The form
        // is only a trigger for the receipt request.
        return new SubmitFormCommand(this, createSubmitFormListener()) {

            /**
             * Requests the receipt for the invoice shown on this form.
             * @param inEntityName unit
             * @param inEntityGkey serializable
             * @param inOutFieldChanges inOutFieldChanges
             * @return BizResponse bizresponse
             */
            @Override
            @NotNull public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // A new FieldChanges is built and the incoming inOutFieldChanges is not used, so
                // only the invoice key reaches the server.
                final FieldChanges fieldChanges = new FieldChanges();
                fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_GKEY, ShowInvoiceReceiptFormController.this._invoiceGkey);
                // The request is built with the current user's context and carries a single crud
                // operation.
                UserContext userContext = FrameworkPresentationUtils.getUserContext();
                BizRequest request = new BizRequest(userContext);
                CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
                request.addCrudOperation(crudOperation);

                // The action name selects the server handling. Its return value is read in
                // doAfterSubmit as the receipt URL.
                return CrudDelegate.executeBizRequest(request, "invViewInvoiceReceipt");
            }

            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // Parent processing runs before the URL is examined, so its work happens even when
                // no URL is returned.
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // The return value must be a String or null, otherwise the cast throws
                // ClassCastException.
                String reportURL = (String) inOutBizResponse.getReturnValue();
                if (reportURL != null) {
                    FrameworkPresentationUtils.displayDocument(reportURL);
                } else {
                    // A null URL is turned into a BizFailure with a fixed message, so the user
                    // sees an error instead of an empty viewer.
                    throw BizFailure.create("Could not obtain receipt from Billing.  Check Billing log file");
                }
            }
        };
    }

    @Override
    protected void configure() {
        super.configure();

        // The cancel button becomes "Close", a literal label that is not translated.
        _closeButton = getButton(FrameworkUserActions.CANCEL);
        if (_closeButton != null) {
            _closeButton.setLabel("Close");
        }
        _viewReceiptButton = getButton(FrameworkUserActions.EXECUTE);
        if (_viewReceiptButton != null){
            _viewReceiptButton.setLabelPropertyKey(InventoryPropertyKeys.VIEW_INVOICE_RECEIPT);
            // The attribute is set to false only when an execute button exists.
            setAttribute("attachExecuteButtonEnabler", Boolean.FALSE);
        }
        // Each attribute must hold the cast type or be absent. A missing attribute leaves the
        // field null, and a wrong type throws ClassCastException here.
        _invoiceGkey = (Long) getAttribute("invoiceGkey");
        _invoiceDraftNbr = (String) getAttribute("invoiceDraftNbr");
        _invoiceFinalNbr = getAttribute("invoiceFinalNbr");
        _invoiceAmount = (Double) getAttribute("invoiceAmount");
    }

    /**
     * Sets the invoice widget values from the attributes passed to the form.
     *
     * @param inWidget  widget
     * @param inValue   value
     */
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // Four metafield ids are answered from cached data or a fixed translated message, and
        // inValue is ignored for them. Every other widget goes to the default handling.
        if(InventoryBizMetafield.INVOICE_RECEIPT_INFO.equals(inWidget.getMetafieldId())){
            // The receipt info widget always shows the translated "invoice has been finalized"
            // text, whatever value was passed.
            String translatedMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INVOICE_HAS_BEEN_FINALIZED);
            inWidget.setValue(translatedMsg);
        } else if(InventoryBizMetafield.INVOICE_FINAL_NBR.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_invoiceFinalNbr);
        } else if(InventoryBizMetafield.INVOICE_DRAFT_NBR.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_invoiceDraftNbr);
        } else if(InventoryBizMetafield.INVOICE_TOTAL.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_invoiceAmount);
        } else {
            super.setWidgetValue(inWidget, inValue);
        }

    }
}
