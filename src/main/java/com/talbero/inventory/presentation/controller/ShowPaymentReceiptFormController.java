/*
 * Shows the outcome of a payment and lets the user open its receipt. configure caches the
 * authorization code, paid amount, remaining balance and excess paid from form attributes. The
 * three amounts are passed through ArgoUtils.getMoneyValue. configure also caches the payment and
 * invoice keys and relabels the cancel and execute buttons. setWidgetValue fills the matching
 * widgets from those fields, so it depends on configure having run. Pressing execute sends both
 * keys to "invViewPaymentReceipt" and opens the returned URL, or throws BizFailure when none is
 * returned.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.ArgoUtils;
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

public class ShowPaymentReceiptFormController extends FormController {
    /**
     * The amount fields hold what ArgoUtils.getMoneyValue returned, cast to String. Each is shown
     * in its widget as is.
     */
    private String _excess;
    private String _bal;
    private String _payAmt;
    private String _authNbr;
    private CarinaButton _viewReceiptButton;
    /**
     * The payment key is read from the "invoicePayeeGkey" attribute, and the invoice key from
     * "invoiceGkey". Both are sent in the receipt request.
     */
    private Long _paymentGkey;
    private Long _invoiceGkey;
    /**
     * Either button stays null when the form lacks that action, and configure guards each one.
     */
    private CarinaButton _closeButton;


    /**
     * Submits a request for the payment receipt and displays the returned document.
     * 
     * @see FormController#getCreateUpdateDataCommand()
     * @return ISubmitFormCommand
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The anonymous command replaces the default submit, so nothing entered on the form is
        // saved. Only the two keys are sent.
        return new SubmitFormCommand(this, createSubmitFormListener()) {

            /**
             * Requests the receipt for the payment and invoice shown on this form.
             * @param inEntityName unit
             * @param inEntityGkey serializable
             * @param inOutFieldChanges inOutFieldChanges
             * @return BizResponse bizresponse
             */
            @Override
            @NotNull public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // A new FieldChanges is built and inOutFieldChanges is ignored. A null key is
                // still added as a change with a null value.
                final FieldChanges fieldChanges = new FieldChanges();
                fieldChanges.setFieldChange(InventoryBizMetafield.PAYMENT_GKEY, ShowPaymentReceiptFormController.this._paymentGkey);
                fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_GKEY, ShowPaymentReceiptFormController.this._invoiceGkey);
                // The request uses the current user's context and holds one crud operation
                // carrying both keys.
                UserContext userContext = FrameworkPresentationUtils.getUserContext();
                BizRequest request = new BizRequest(userContext);
                CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
                request.addCrudOperation(crudOperation);

                // The action's return value is treated in doAfterSubmit as the URL of the receipt
                // document.
                return CrudDelegate.executeBizRequest(request, "invViewPaymentReceipt");
            }

            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // Parent post-submit processing runs first, then the URL decides between
                // displaying the document and failing.
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // A non-String return value makes this cast throw ClassCastException, and null
                // leads to the BizFailure below.
                String reportURL = (String) inOutBizResponse.getReturnValue();
                if (reportURL != null) {
                    FrameworkPresentationUtils.displayDocument(reportURL);
                } else {
                    // A missing URL becomes a BizFailure with a fixed untranslated message instead
                    // of an empty document.
                    throw BizFailure.create("Could not obtain receipt from Billing.  Check Billing log file");
                }
            }
        };
    }

    @Override
    protected void configure() {
        super.configure();
        // The cancel button gets the literal label "Close", which is not translated.
        _closeButton = getButton(FrameworkUserActions.CANCEL);
        if (_closeButton != null) {
            _closeButton.setLabel("Close");
        }
        _viewReceiptButton = getButton(FrameworkUserActions.EXECUTE);
        if (_viewReceiptButton != null){
            // The execute button is relabeled for the payment receipt, and the enabler attribute
            // is set to false only when that button exists.
            _viewReceiptButton.setLabelPropertyKey(InventoryPropertyKeys.VIEW_PAYMENT_RECEIPT);
            setAttribute("attachExecuteButtonEnabler", Boolean.FALSE);
        }
        // Attribute keys are the metafields' field ids. A missing attribute leaves the field null,
        // and a non-String value throws ClassCastException.
        _authNbr = (String) getAttribute(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE.getFieldId());
        // The raw attribute goes through ArgoUtils.getMoneyValue, and its result must be a String
        // or null for the cast.
        _payAmt = (String) ArgoUtils.getMoneyValue(getAttribute(InventoryBizMetafield.PAYMENT_AMOUNT.getFieldId()));
        _bal = (String) ArgoUtils.getMoneyValue(getAttribute(InventoryBizMetafield.PAYMENT_AMOUNT_REMAINING.getFieldId()));
        _excess = (String) ArgoUtils.getMoneyValue(getAttribute(InventoryBizMetafield.PAYMENT_AMOUNT_EXCESS_PAID.getFieldId()));
        // The payment key comes from the "invoicePayeeGkey" attribute, and both keys must be Long
        // or absent.
        _paymentGkey = (Long) getAttribute("invoicePayeeGkey");
        _invoiceGkey = (Long) getAttribute("invoiceGkey");
    }

    /**
     * Sets the payment widget values from the attributes passed to the form.
     *
     * @param inWidget  widget
     * @param inValue   value
     */
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // Five metafield ids are filled from cached fields or a fixed translated message, ignoring
        // inValue. Any other widget falls through to the default handling.
        if(InventoryBizMetafield.INVOICE_PAY_RECEIPT.equals(inWidget.getMetafieldId())){
            // The receipt widget always shows the translated "payment received" text, whatever
            // value was passed.
            String translatedMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.PAYMENT_RECEIVED);
            inWidget.setValue(translatedMsg);
        } else if(InventoryBizMetafield.PAYMENT_AMOUNT_REMAINING.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_bal);
        } else if(InventoryBizMetafield.PAYMENT_AMOUNT_EXCESS_PAID.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_excess);
        } else if(InventoryBizMetafield.PAYMENT_AMOUNT.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_payAmt);
        } else if(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE.equals(inWidget.getMetafieldId())){
            inWidget.setValue(_authNbr);
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }
}
