/*
 * Runs a payment form for an invoice: it loads invoice values from attributes, shows the check,
 * credit-card or notes fields that match the chosen payment type, and accepts only four payment
 * types. On submit it copies the entered payment fields into the working values and sends them as
 * one "invPayCharges" request on the "Unit" entity. On success it opens a receipt form with the
 * balance or excess. Shared state ties the steps together: _currentValues is what the form shows
 * and what gets submitted. _deleteInvoice decides whether dispose cancels the draft invoice, which
 * happens when the form closes without a successful payment.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BillingSupportedPaymentTypeEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ArgoDelegate;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.api.ICancelInvoiceHeper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The draft-invoice cleanup in dispose goes through cancelInvoice, which this class does not
 * declare itself.
 */
public class PayUnitInvoiceController extends FormController implements ICancelInvoiceHeper {

	/**
	 * The draft is cancelled only when a non-empty draft number exists and _deleteInvoice is still
	 * true, which means no payment succeeded. The number is cleared only if the cancel reports no
	 * error.
	 */
	@Override
	public void dispose() {
		if (_invDraftNbr != null && !_invDraftNbr.isEmpty() && _deleteInvoice) {
			BizResponse response = cancelInvoice(_invDraftNbr);
			if (!response.hasError()) {
				_invDraftNbr = null;
			}
		}
		// Points the working values back at the invoice value object before the framework disposes
		// the form.
		_currentValues = _invoiceValues;
		super.dispose();
	}
	
	/**
	 * Any payment type other than the check, cash, credit or wire-transfer keys raises a
	 * violation, and so does a null new value. An unsupported type therefore blocks the save
	 * before submit runs.
	 */
	@Override
	public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    	FieldChanges fcs = super.getFieldChanges(inValidate);
        //check for supported payment types
        Object paymentType = fcs.getFieldChange(InventoryBizMetafield.PAYMENT_TYPE).getNewValue();
        if (!isValidPaymentType(paymentType)) {
            throw BizViolation.create(InventoryPropertyKeys.UNSUPPORTED_PAYMENT_TYPE, null);
        }

        return fcs;
    }

	/**
	 * The returned command splits the work: submit copies the fields and posts the payment, and
	 * doAfterSubmit shows the receipt only when the response has no error.
	 */
	public ISubmitFormCommand getCreateUpdateDataCommand() {
		return new SubmitFormCommand(this, createSubmitFormListener()) {
			/**
			 * @see SubmitFormCommand#submit(java.lang.String, Serializable, com.talbero.framework.portal.FieldChanges)
			 * Copies the payment fields into the current values and then submits the "invPayCharges" request.
			 */
			@NotNull
			public BizResponse submit(final String inEntityName, final Serializable inEntityGkey, final FieldChanges inOutFieldChanges) {
				setValueFromFieldChange(InventoryBizMetafield.PAYMENT_TYPE, inOutFieldChanges);
				setValueFromFieldChange(InventoryBizMetafield.PAYMENT_AMOUNT, inOutFieldChanges);
				
				// With external card processing, the wider list is copied (credit-card auth code
				// and money-order fields too). Otherwise only the check fields and notes are
				// copied.
				boolean isCreditCardProcessedExternally = InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(FrameworkPresentationUtils.getUserContext());

				if (isCreditCardProcessedExternally) {
					for (MetafieldId paymentField : ALL_FIELD_LIST) {
						setValueFromFieldChange(paymentField, inOutFieldChanges);
					}
				} else {
					for (MetafieldId paymentField : PAYMENT_FIELD_LIST) {
						setValueFromFieldChange(paymentField, inOutFieldChanges);
					}
				}
				// submitPayment sends everything in _currentValues, so the copying above must
				// happen first or the entered values would not be posted.
				return submitPayment();
			}

			@Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                if (!inOutBizResponse.hasError()) {
                    // Receipt data comes from the "Unit" value object in the response; if it is
                    // absent, no receipt is shown and the draft stays marked for cancellation.
                    ValueObject valueObject = inOutBizResponse.getValueObject("Unit");
                    if (valueObject != null) {
                        Double paymentAmount = (Double) valueObject.getFieldValue(InventoryBizMetafield.PAYMENT_AMOUNT);
                        // The invoice total is parsed through its string form, so both numeric and
                        // string totals work; a missing total counts as 0.
                        Object invoiceTotalObj = _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
                        Double invoiceAmount = 0.0;
                        if (invoiceTotalObj != null) {
                            invoiceAmount = Double.valueOf(String.valueOf(invoiceTotalObj));
                        }

                        String authNbr                  = (String) valueObject.getFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
                        Long paymentGkey                = (Long) valueObject.getFieldValue(InventoryBizMetafield.PAYMENT_GKEY);
                        Long invoiceGkey                = (Long) valueObject.getFieldValue(InventoryBizMetafield.INVOICE_GKEY);
                        assert (paymentAmount != null);
                        // For a total of 100.0 and a payment of 80.0, the difference is 20.0, so
                        // balance is 20.0 and excess 0.0. A payment of 120.0 gives difference
                        // -20.0, balance 0.0 and excess 20.0.
                        Double difference               = invoiceAmount - paymentAmount;
                        Double balance                  = (difference > 0) ? difference : 0.0;
                        Double excess                   = (difference < 0) ? -difference : 0.0;
						Long unitGkey = (Long) _currentValues.getFieldValue(InventoryField.UNIT_GKEY);

						VariformUiCommand paymentReceiptCommand = new VariformUiCommand("FORM_INVOICE_PAYMENT_RECEIPT");
                        paymentReceiptCommand.setAttribute(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE.getFieldId(), authNbr);
                        paymentReceiptCommand.setAttribute(InventoryBizMetafield.PAYMENT_AMOUNT.getFieldId(), paymentAmount);
                        paymentReceiptCommand.setAttribute(InventoryBizMetafield.PAYMENT_AMOUNT_REMAINING.getFieldId(), balance);
                        paymentReceiptCommand.setAttribute(InventoryBizMetafield.PAYMENT_AMOUNT_EXCESS_PAID.getFieldId(), excess);
                        paymentReceiptCommand.setAttribute("invoicePayeeGkey", paymentGkey);
                        paymentReceiptCommand.setAttribute("invoiceGkey", invoiceGkey);
						// The receipt form's source is the unit gkey taken from the working
						// values.
						paymentReceiptCommand.setSource(Arrays.asList(new Serializable[]{unitGkey}));
                        paymentReceiptCommand.execute();

                        // After a successful payment the invoice must survive, so dispose will no
                        // longer cancel the draft.
                        _deleteInvoice = false;
                    }
                }
            }
		};
	}


	/**
	 * Attributes are read only while the fields are still null, so values kept from an earlier
	 * configure are not overwritten. The action attribute is re-read every time.
	 */
	@Override
	public void configure() {
		super.configure();
		if (_invoiceValues == null) _invoiceValues = (ValueObject) getAttribute("invoiceValueObject");
		if (_currentValues == null) _currentValues = (ValueObject) getAttribute("invoiceCurrentValues");
		_payInvoiceAction =  (String) getAttribute("payInvoiceAction");

        // _currentValues must be non-null by this point, either from an earlier configure or from
        // the "invoiceCurrentValues" attribute.
        _invDraftNbr = (String) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
		// For "payAllInvoice", every field of the invoice values is copied over the working
		// values, overwriting matching keys.
		if ("payAllInvoice".equals(_payInvoiceAction)) {
			Map map = _invoiceValues.getMetafieldIdValueMapCopy();
			for (Object entryObj : map.entrySet()) {
				Map.Entry entry = (Map.Entry) entryObj;
				_currentValues.setFieldValue((MetafieldId) entry.getKey(), entry.getValue());
			}
		}
		// Publishes the invoice, working values and invoice items to the request context;
		// calculateGuaranteeAmount later reads "invoiceItemValueObject" from there.
		if (_invoiceValues != null) {
			RequestContext requestContext = PresentationContextUtils.getRequestContext();
			requestContext.setAttribute("invoiceValueObject", _invoiceValues);
			requestContext.setAttribute("invoiceCurrentValues", _currentValues);
			requestContext.setAttribute("invoiceItemValueObject", _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_ITEMS));
		}
		// The form starts with all detail fields and the card instructions hidden until a payment
		// type is picked.
		disableAllFieldDetails();
		final ICarinaWidget creditCardInstrWidget = getFormWidget(InventoryBizMetafield.CREDIT_CARD_INSTR);
		if (creditCardInstrWidget != null) {
			creditCardInstrWidget.setVisible(false);
		}

		_okButton = getButton(FrameworkUserActions.EXECUTE);
		if (_okButton != null) {
			_okButton.setLabel("Pay");
		}
		final ICarinaWidget paymentTypeWidget = getFormWidget(InventoryBizMetafield.PAYMENT_TYPE);
		if (paymentTypeWidget != null) {
			// Each payment-type change first hides everything, then reveals fields for the new
			// type. Check shows the check fields. Wire transfer shows all fields under external
			// processing, otherwise only notes. Credit shows the instructions, plus all fields
			// under external processing, then notes. Any other type, such as cash, shows only
			// notes.
			paymentTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					disableAllFieldDetails();
					boolean isCreditCardProcessedExternally = InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(FrameworkPresentationUtils.getUserContext());
					if (creditCardInstrWidget != null) {
						creditCardInstrWidget.setVisible(false);
					}
					String paymentType = (String) paymentTypeWidget.getValue();
					PaymentTypeEnum payType = PaymentTypeEnum.getEnum(paymentType);
					if (PaymentTypeEnum.CHECK.equals(payType)) {
						showHidePaymentFields(true);
					} else if (PaymentTypeEnum.WIRE_TRANSFER.equals(payType)) {
						if (isCreditCardProcessedExternally) {
							showHideAllFields(true);
						} else {
							showNotesWidget();
						}

					} else {
						if (PaymentTypeEnum.CREDIT.equals(payType)) {
							ArgoUserContext userContext = null;
							if (FrameworkPresentationUtils.getUserContext() instanceof ArgoUserContext) {
								userContext = (ArgoUserContext) FrameworkPresentationUtils.getUserContext();
								ValueHolder vao = ArgoDelegate.getWorkstations(userContext);
								// The console selection form opens only for an Argo user context
								// with no console chosen, no console window already shown, and a
								// non-null workstation result.
								if (userContext.getConsoleGkey() == null && !userContext.isConsoleWindowShown() && vao != null) {
									VariformUiCommand consoleSelect = new VariformUiCommand("ARG161");
									consoleSelect.execute();
								}
							}
							if (creditCardInstrWidget != null) {
								creditCardInstrWidget.setVisible(true);
							}
							if (isCreditCardProcessedExternally) {
								showHideAllFields(true);
							}
						}
						showNotesWidget();
					}
					// Visibility changes take effect only after the form is redrawn.
					getFormUiProcessor().redrawForm();
				}
			});
		}
	}

	private void showNotesWidget() {
		ICarinaWidget notesWidget = getFormWidget(InventoryBizMetafield.PAYMENT_NOTES);
		if (notesWidget != null) {
			notesWidget.setVisible(true);
		}
	}

	/**
	 * The gkey is ignored; the form always shows the in-memory working values.
	 */
	@Override
	public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
		return _currentValues;
	}

	/**
	 * Payment amount defaults to the invoice total widget's value. Charges are recomputed from the
	 * invoice items, and the total is charges plus taxes read back from their widgets.
	 */
	@Override
	public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {

		if (InventoryBizMetafield.PAYMENT_AMOUNT.equals(inWidget.getMetafieldId())) { // Payment Amount
			inWidget.setValue(getWidgetValue(InventoryBizMetafield.INVOICE_TOTAL));
		} else if (InventoryBizMetafield.INVOICE_CHARGES.equals(inWidget.getMetafieldId())) { // Invoice Charges
			inWidget.setValue(ArgoUtils.getMoneyValue(calculateGuaranteeAmount()));
		} else if (InventoryBizMetafield.INVOICE_TAXES.equals(inWidget.getMetafieldId())) { // Invoice Taxes
			setMoneyFormatValue(inWidget, inValue);
		} else if (InventoryBizMetafield.INVOICE_TOTAL.equals(inWidget.getMetafieldId())) { // Invoice Total
			// Both the charges and taxes widgets must already hold numeric values, since their
			// string forms are parsed here.
			Double invCharges = Double.valueOf(String.valueOf(getWidgetValue(InventoryBizMetafield.INVOICE_CHARGES)));
			Double invTax = Double.valueOf(String.valueOf(getWidgetValue(InventoryBizMetafield.INVOICE_TAXES)));
			setMoneyFormatValue(inWidget, invCharges + invTax);
		} else if (InventoryBizMetafield.CREDIT_CARD_INSTR.equals(inWidget.getMetafieldId())) { // Credit card instruction
			boolean isCreditCardProcessedExternally = InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(FrameworkPresentationUtils.getUserContext());
			// Under external processing the instruction shows the OK-button text; otherwise it
			// shows the swipe-card instruction.
			String translatedMsg = isCreditCardProcessedExternally ?
					FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.OK_BUTTON)
					: FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.OK_SWIPE_CARD);
			inWidget.setValue(translatedMsg);
		} else {
			super.setWidgetValue(inWidget, inValue);
		}
	}

	/**
	 * A Double is formatted as money, any other non-null value is shown unchanged, and null shows
	 * as 0.0.
	 */
	private void setMoneyFormatValue(ICarinaWidget inCarinaWidget, Object inValue) {
		if (inValue != null) {
			if (inValue instanceof Double) {
				inCarinaWidget.setValue(ArgoUtils.getMoneyValue(inValue));
			} else {
				inCarinaWidget.setValue(inValue);
			}
		} else {
			inCarinaWidget.setValue(0.0D);
		}
	}

	@Nullable
	private Object getWidgetValue(MetafieldId inFieldId) {
		ICarinaWidget formWidget = getFormWidget(inFieldId);
		if (formWidget != null) {
			return formWidget.getValue();
		}
		return null;
	}

	/**
	 * Every working value becomes a field change, so fields never edited on this form are sent
	 * too. Handler class and method come from the "invPayCharges" API mapping.
	 */
	private BizResponse submitPayment() {
		FieldChanges fieldChanges = new FieldChanges();
		for (Object entryObj : _currentValues.getMetafieldIdValueMapCopy().entrySet()) {
			Map.Entry entry = (Map.Entry) entryObj;
			fieldChanges.setFieldChange((MetafieldId) entry.getKey(), entry.getValue());
		}

		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		BizRequest request = new BizRequest(userContext);
		ApiMapping mapping = ApiMappings.getApiMapping("invPayCharges");
		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
		CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
		request.addCrudOperation(crudOperation);
		return CrudDelegate.executeBizRequest(request, "invPayCharges");
	}

	private void disablePaymentDetails() {
		showHidePaymentFields(false);
	}
	private void disableAllFieldDetails() {
		showHideAllFields(false);
	}

	/**
	 * Sums TOTAL_CHARGED over the selected items, or over all invoice items when nothing is
	 * selected or the action is "payAllInvoice". Items with "10.50" and "4.50" give 15.0; items
	 * with no charge are skipped.
	 */
	private Double calculateGuaranteeAmount() {
		Double totalAmount = 0.0;
		RequestContext requestContext = PresentationContextUtils.getRequestContext();
		Object vaoFromTable = requestContext.getAttribute("invoiceItemSelectedVaoFromTableModel");
		if (vaoFromTable == null || "payAllInvoice".equals(_payInvoiceAction)) {
			vaoFromTable = requestContext.getAttribute("invoiceItemValueObject");
		}
		if (vaoFromTable != null) {
			List<? extends ValueHolder> itemVao = (List) vaoFromTable;
			for (ValueHolder vao : itemVao) {
				Object totalCharged = vao.getFieldValue(InventoryBizMetafield.TOTAL_CHARGED);
				if (totalCharged != null) {
					// Charge values are expected as strings here; they are parsed rather than cast
					// to a number.
					Double itemAmt = Double.parseDouble((String) totalCharged);
					totalAmount += itemAmt;
				}
			}
		}
		return totalAmount;
	}

	/**
	 * Check number and check date become required while shown and optional again when hidden, so
	 * hidden check fields never block the save.
	 */
	private void showHidePaymentFields(boolean inEnable) {
		_enable = inEnable;
		for (MetafieldId payFieldId : PAYMENT_FIELD_LIST) {
			ICarinaWidget payWidget = getFormWidget(payFieldId);
			if (payWidget != null) {
				payWidget.setVisible(inEnable);
				// Check number and check date are required while the payment fields are shown
				if (InventoryBizMetafield.CHECK_NUMBER.equals(payFieldId) || InventoryBizMetafield.CHECK_DATE.equals(payFieldId)) {
					payWidget.setRequired(inEnable);
				}
			}
		}
	}

	/**
	 * Every field in the wider list is made optional whether shown or hidden, so none of them is
	 * ever required from this path.
	 */
	private void showHideAllFields(boolean inEnable) {
		_enable = inEnable;
		for (MetafieldId creditFieldId : ALL_FIELD_LIST) {
			ICarinaWidget creditWidget = getFormWidget(creditFieldId);
			if (creditWidget != null) {
				creditWidget.setVisible(inEnable);
				creditWidget.setRequired(false);
			}
		}
	}

	/**
	 * Only fields present in the changes are copied; an absent field keeps its existing working
	 * value.
	 */
	private void setValueFromFieldChange(MetafieldId inPaymentField, FieldChanges inOutFieldChanges) {
		if (inOutFieldChanges.hasFieldChange(inPaymentField)) {
			_currentValues.setFieldValue(inPaymentField, inOutFieldChanges.getFieldChange(inPaymentField).getNewValue());
		}
	}

	private static boolean isValidPaymentType(Object inPaymentType) {
		return BillingSupportedPaymentTypeEnum.CHECK.getKey().equals(inPaymentType)
			|| BillingSupportedPaymentTypeEnum.CASH.getKey().equals(inPaymentType)
			|| BillingSupportedPaymentTypeEnum.CREDIT.getKey().equals(inPaymentType)
			|| BillingSupportedPaymentTypeEnum.WIRE_TRANSFER.getKey().equals(inPaymentType);
	}

	/**
	 * Invoice values passed in through the "invoiceValueObject" attribute.
	 */
	private ValueObject _invoiceValues;
	/**
	 * Working values shown on the form and posted by submitPayment.
	 */
	private ValueObject _currentValues;
	private boolean _enable;
	private CarinaButton _okButton;
	private String _invDraftNbr;
	private String _payInvoiceAction;

	/**
	 * Stays true until a payment succeeds; while true, dispose cancels the draft invoice.
	 */
	private boolean _deleteInvoice = true;

	/**
	 * Check fields plus notes, shown for check payments and copied on submit when card processing
	 * is not external.
	 */
	private static MetafieldIdList PAYMENT_FIELD_LIST = new MetafieldIdList(
			new MetafieldId[] {
					InventoryBizMetafield.CHECK_NUMBER,
					InventoryBizMetafield.CHECK_DATE,
					InventoryBizMetafield.CHECK_RTTN,
					InventoryBizMetafield.BANK_NAME,
					InventoryBizMetafield.PAYMENT_NOTES
			});

	/**
	 * Adds the credit-card auth code and money-order fields to the check fields and notes; used
	 * under external card processing and for hiding every detail field.
	 */
	private static MetafieldIdList ALL_FIELD_LIST = new MetafieldIdList(
			new MetafieldId[] {
					InventoryBizMetafield.CREDIT_CARD_AUTH_CODE,
					InventoryBizMetafield.CHECK_NUMBER,
					InventoryBizMetafield.CHECK_RTTN,
					InventoryBizMetafield.CHECK_DATE,
					InventoryBizMetafield.MONEY_ORDER_NUMBER,
					InventoryBizMetafield.MONEY_ORDER_DATE,
					InventoryBizMetafield.BANK_NAME,
					InventoryBizMetafield.PAYMENT_NOTES
			});

}
