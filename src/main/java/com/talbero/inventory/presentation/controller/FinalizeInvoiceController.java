package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This Controller overrides the FormController to handle the Presentation of the "Receipt" dialogue.
 *
 */

public class FinalizeInvoiceController extends FormController {
	
	/**
	 * Filled by configure() from the "invoiceValueObject" attribute. Both getFieldChanges and the
	 * receipt step read it, so configure must run first.
	 */
	private ValueObject _invoiceValues;

	/**
	 * Get the invoice values passed to this form
	 */
	@Override
	public void configure() {
		super.configure();
		_invoiceValues = (ValueObject)getAttribute("invoiceValueObject");		
	 }

	/**
	 *
	 * Get the fields changed, and set the fields changed as well so the final invoice number can be fetched
	 * 
	 */
	
	@Override
	public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
		FieldChanges fieldChanges = super.getFieldChanges(inValidate);
		String draftNbr = (String)_invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
		// The draft number is added to the submitted changes even if it is not a widget on this
		// form. The submit relies on it to return the final invoice number.
		fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, draftNbr);
		return fieldChanges;
	}

	/**
	 * Returns a submit command that shows the invoice receipt after a successful submit.
	 */
	@Override
	public ISubmitFormCommand getCreateUpdateDataCommand() {
			return new SubmitFormCommand(this, createSubmitFormListener()) {
				/**
				 * Collects the invoice info and the final invoice number, then shows the "Receipt" dialog with it
				 */
				@Override
				public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName,
										   Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
				// The receipt is only shown when the submit succeeded; on error nothing further
				// happens here.
				if (!inOutBizResponse.hasError()) {
					Long unitGkey = (Long) _invoiceValues.getFieldValue(InventoryField.UNIT_GKEY);
					Long invoiceGkey = (Long) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_GKEY);
					String draftNbr = (String) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
					// The final number is read from row 0 of the submit response's query result.
					// Every other receipt value comes from the values passed in.
					Object finalNbr = inOutBizResponse.getQueryResult().getValue(0, InventoryBizMetafield.INVOICE_FINAL_NBR);
					Double invoiceAmount = (Double) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
					VariformUiCommand showInvoiceReceipt = new VariformUiCommand("FORM_SHOW_INVOICE_RECEIPT");
					showInvoiceReceipt.setAttribute("invoiceGkey", invoiceGkey);
					showInvoiceReceipt.setAttribute("invoiceDraftNbr", draftNbr);
					showInvoiceReceipt.setAttribute("invoiceFinalNbr", finalNbr);
					showInvoiceReceipt.setAttribute("invoiceAmount", invoiceAmount);
					// The receipt command's source is a list holding just the unit gkey.
					showInvoiceReceipt.setSource(Arrays.asList(new Serializable[]{unitGkey}));
					showInvoiceReceipt.execute();
					}
				}
				
			};
	 }
 }
