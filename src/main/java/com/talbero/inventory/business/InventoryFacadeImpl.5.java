package com.talbero.inventory.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiInvoice;
import com.talbero.argo.EdiPayment;
import com.talbero.argo.InvoiceCharge;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableMarineEvent;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.ArgoBillingManager;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.units.GuaranteeManager;
import com.talbero.inventory.extension.handlers.IGuaranteeExtensionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	// --------------------------------------------------------------------------

	/**
	 * Pays the unit's charges to the specific payee and finalizes the invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void payUnitCharges(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		String unitId = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_ID, fieldChanges);

		// Payment-related fields.
		Object amountObj = InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_AMOUNT);
		Double amount = 0.0;
		// The amount may arrive either as a string or as a Double.
		if (amountObj != null) {
			if (amountObj instanceof String) {
				amount = Double.valueOf((String) amountObj);
			} else {
				amount = (Double) amountObj;
			}
		}
		String payTypeStr = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_TYPE);
		PaymentTypeEnum paymentType = PaymentTypeEnum.getEnum(payTypeStr);
		Date paymentDate = new Date(); // Always the current date

		String bankName = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.BANK_NAME);
		String paymentNotes = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_NOTES);

		// Check-payment-related fields.
		Long chequeNbr = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_NUMBER);
		String chequeRttn = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_RTTN);
		Date chequeDate = (Date) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_DATE);

		// Money order payment-related fields.
		Long moneyOrderNbr = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.MONEY_ORDER_NUMBER);
		Date moneyOrderDate = (Date) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.MONEY_ORDER_DATE);

		// CV_ID used to authorize credit card payment.
		String cvId = (String) InventoryCargoUtils.getNewFieldValue(
				fieldChanges, InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID);

		/*
		 * Credit card authorization workflow:
		 * 1. First, authorize the payment via BillingManager.
		 * 2. Then, record the payment via UnitStorageManager.
		 */
		String ccAuthCode = (String) InventoryCargoUtils.getNewFieldValue(
				fieldChanges, InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
		if (null == ccAuthCode) {
			ccAuthCode = "N/A";
		}

		boolean isCreditCardProcessedExternally = InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(ContextHelper.getThreadUserContext());
		if (PaymentTypeEnum.CREDIT.equals(paymentType) && !isCreditCardProcessedExternally) {
			ArgoBillingManager billingMgr = (ArgoBillingManager) Roastery.getBean("argoBillingManager");
			ccAuthCode = billingMgr.authorizeCreditCardPayment(unitId, amount, paymentDate, cvId);
		}

		String currency = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY);

		// Create business-unit gkey proxy.
		Long payeeGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_PAYEE);
		ScopedBizUnit bizu = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);

		String draftId = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_DRAFT_NBR);

		finalizeUnitInvoicePayment(inRequest, inOutResponse, amount,
				paymentType, paymentDate, bankName, paymentNotes,
				chequeNbr, chequeRttn, chequeDate,
				moneyOrderNbr, moneyOrderDate,
				ccAuthCode, currency, bizu, draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * Pays the unit's charges to the specific payee and finalizes the invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void payUnitChargesByCreditCard(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		// Payment-related fields.
		Double amount = (Double) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.PAYMENT_AMOUNT);
		Date paymentDate = new Date(); // Always the current date
		String currency = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY);
		String paymentNotes = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_NOTES);

		// Create bizUnit gkey proxy.
		Long payeeGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_PAYEE);
		ScopedBizUnit bizu = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);

		String draftId = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_DRAFT_NBR);

		// Authorize and capture payment on the card.
		Map cardPaymentParamsMap = prepareCreditCardAuthorizationParamsMap(fieldChanges);
		GuaranteeManager.authorizeCardAndCapturePayment(cardPaymentParamsMap);
		String ccAuthCode = (String) cardPaymentParamsMap.get("ccAuthCode");

		finalizeUnitInvoicePayment(inRequest, inOutResponse, amount,
				PaymentTypeEnum.CREDIT, paymentDate, null, paymentNotes,
				null, null,	null,
				null, null,
				ccAuthCode, currency, bizu, draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * @param inFieldChanges     {@link FieldChanges}
	 * @return External APIs version of field change data.
	 */
	private static Map<String, Object> prepareCreditCardAuthorizationParamsMap(FieldChanges inFieldChanges) {
		Map<String, Object> cardPaymentParamsMap = new HashMap();
		cardPaymentParamsMap.put("guaranteeAmount", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.PAYMENT_AMOUNT));
		cardPaymentParamsMap.put("name", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_HOLDER));
		cardPaymentParamsMap.put("street1", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.BILLING_ADDRESS_LINE1));
		cardPaymentParamsMap.put("street2", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.BILLING_ADDRESS_LINE2));
		cardPaymentParamsMap.put("city", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CITY));
		cardPaymentParamsMap.put("state", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.STATE));
		cardPaymentParamsMap.put("zipCode", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.ZIP_CODE));
		cardPaymentParamsMap.put("country", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.COUNTRY));
		cardPaymentParamsMap.put("ccAccountNbr", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_NUMBER));
		cardPaymentParamsMap.put("expirationDate", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.EXPIRATION_DATE));
		cardPaymentParamsMap.put("cardVerificationNbr", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_VERIFICATION_NBR));
		cardPaymentParamsMap.put("ccType", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_TYPE));
		cardPaymentParamsMap.put("currencyCode", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY));
		return cardPaymentParamsMap;
	}

	// --------------------------------------------------------------------------

	/**
	 * Pays the draft invoice and returns the updated fields on the Unit.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 * @param inAmount
	 * 		{@link Double}
	 * @param inPaymentType
	 * 		{@link PaymentTypeEnum}
	 * @param inPaymentDate  {@link Date}
	 * @param inBankName {@link String}
	 * @param inPaymentNotes {@link String}
	 * @param inChequeNbr {@link Long}
	 * @param inChequeRttn {@link String}
	 * @param inChequeDate {@link  Date}
	 * @param inMoneyOrderNbr {@link Long}
	 * @param inMoneyOrderDate {@link  Date}
	 * @param inCcAuthCode {@link String}
	 * @param inCurrency   {@link String}
	 * @param inBizu       {@link ScopedBizUnit}
	 * @param inDraftId    {@link String}
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	private static void finalizeUnitInvoicePayment(BizRequest inRequest, BizResponse inOutResponse, Double inAmount,
												   PaymentTypeEnum inPaymentType, Date inPaymentDate, String inBankName,
												   String inPaymentNotes, Long inChequeNbr, String inChequeRttn,
												   Date inChequeDate, Long inMoneyOrderNbr, Date inMoneyOrderDate,
												   String inCcAuthCode, String inCurrency, ScopedBizUnit inBizu,
												   String inDraftId)
			throws BizViolation {

		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		Double invoiceTotal = 0d;
		Object invoiceTotalValue = InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.INVOICE_TOTAL);
		invoiceTotal = Double.valueOf(String.valueOf(invoiceTotalValue));

		Long unitGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryField.UNIT_GKEY);
		Long invoiceGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_GKEY);

		// Pay the invoice.
		EdiPayment payment = manager.payInvoice(
				inPaymentType, inPaymentDate, inBankName, inPaymentNotes,
				inChequeNbr, inChequeRttn, inChequeDate,
				inMoneyOrderNbr, inMoneyOrderDate,
				inCcAuthCode, inAmount, inCurrency, inBizu, inDraftId, invoiceTotal);

		// Return updated data.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryBizMetafield.PAYMENT_GKEY, payment.getPaymentGkey());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, invoiceGkey);
		returnValue.setFieldValue(InventoryBizMetafield.PAYMENT_AMOUNT, payment.getAmount());
		returnValue.setFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, payment.getCreditCardAuthCode());
		inOutResponse.setResult(returnValue);

		// Release the payment holds on the events behind the paid invoice items.
		ServicesManager servicesMgr =
				(ServicesManager) Roastery.getBean("servicesManager");
		List itemList = (List) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_ITEMS).getNewValue();
		for (Object itemObj : itemList) {
			ValueObject chargeValueObj = (ValueObject) itemObj;
			String extractGkey = (String) chargeValueObj.getFieldValue(InventoryBizMetafield.EXTRACT_GKEY);
			BillingExtractEntityEnum extractEnum = BillingExtractEntityEnum.getEnum(
					(String) chargeValueObj.getFieldValue(InventoryBizMetafield.EXTRACT_CLASS));

			IServiceExtract serviceExtract;
			// Resolve the chargeable transaction based on its type.
			if (BillingExtractEntityEnum.INV.equals(extractEnum)) {
				serviceExtract = (IServiceExtract) HibernateApi.getInstance().
						get(ChargeableUnitEvent.class, Long.valueOf(extractGkey));
			} else if (BillingExtractEntityEnum.MARINE.equals(extractEnum)) {
				serviceExtract = (IServiceExtract) HibernateApi.getInstance().
						get(ChargeableMarineEvent.class, Long.valueOf(extractGkey));
			} else {
				//Add other chargeable transactions here.
				throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY,
						null, extractEnum.getKey(), extractGkey);
			}

			Long eventGkey = serviceExtract.getEventGkey();

			// Release the pay-hold on that event.
			if (null != eventGkey) {
				LogicalEntity logicalEntity = (LogicalEntity) HibernateApi.getInstance().
						get(LogicalEntityEnum.UNIT.getDomainClass(), unitGkey);
				servicesMgr.releasePaymentHold(eventGkey, logicalEntity);
			}
		}

		if (!itemList.isEmpty()) {
			// create and invoke the RecordGuarantee Interception handler.
			ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inRequest.getUserContext(),
					"RecordGuarantee", "recordPaidGuarantee");
			extensionContext.setParameter("EFieldChanges", fieldChanges);
			IGuaranteeExtensionHandler handler = (IGuaranteeExtensionHandler) PortalApplicationContext.getBean("guaranteeExtensionInterceptionHandler");
			ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(extensionContext);
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Deletes the draft invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void deleteInvoice(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Get the draft number.
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		String draftId = (String) fieldChanges.
				getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR).getNewValue();
		manager.deleteInvoice(draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * Deletes the selected items from the draft invoice, and recalculates the invoice's totals.
	 * Returns the new data for the invoice.
	 *
	 * @param inRequest bizRequest
	 * @param inOutResponse bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void deleteInvoiceItems(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab and set some fields.
		CrudOperation crudOperation = inRequest.getCrudOperationIterator().next();

		FieldChanges fieldChanges = crudOperation.getFieldChanges();
		Serializable unitGkey = null;
		if (fieldChanges.hasFieldChange(InventoryField.UNIT_GKEY)) {
			unitGkey = (Serializable) fieldChanges.getFieldChange(InventoryField.UNIT_GKEY).getNewValue();
		}

		String cvId = null;
		if (fieldChanges.hasFieldChange(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID)) {
			cvId = (String) fieldChanges.getFieldChange(
					InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID).getNewValue();
		}

		Long payeeGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_PAYEE).getNewValue();
		Serializable paidThruDay = (Serializable) fieldChanges.
				getFieldChange(InventoryCompoundField.UNIT_PAID_THRU_DAY).getNewValue();

		// Invoice class is based on the unit's category.
		UnitCategoryEnum category = (UnitCategoryEnum) fieldChanges.
				getFieldChange(InventoryField.UNIT_CATEGORY).getNewValue();
		Long contractCustomerGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER).getNewValue();
		String invoiceClass;
		if (UnitCategoryEnum.IMPORT.equals(category)) {
			invoiceClass = "IMPORT_PRE_PAY";
		} else if (UnitCategoryEnum.EXPORT.equals(category)) {
			invoiceClass = "EXPORT_PRE_PAY";
		} else {
			throw BizViolation.create(InventoryPropertyKeys.QUERY_CHARGES_NOT_ALLOWED_FOR_CATEGORY,
					null, category.getDescriptionPropertyKey());
		}

		ScopedBizUnit payee = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);
        ScopedBizUnit contractCust =  null;
        if(contractCustomerGkey != null){
           contractCust = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, contractCustomerGkey);
        }

		// Grab tha manager.
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Details of the invoice items to be deleted.
		String draftId = (String) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR).getNewValue();
		Object[] gKeys = crudOperation.getPrimaryKeys();

		// Delete the selected items, and recalculate the invoice.
		EdiInvoice ediInvoice = manager.deleteInvoiceItems(draftId, gKeys);

		// Set the new invoice-instance traits.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, paidThruDay);
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CHARGES, ediInvoice.getTotalCharges());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TAXES, ediInvoice.getTotalTaxes());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, ediInvoice.getTotalTotal());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, ediInvoice.getDraftNumber());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CURRENCY, ediInvoice.getCurrency());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CLASS, invoiceClass);
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE_ID, payee.getBzuId());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE, payee.getBzuGkey());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER_ID, contractCust != null ? contractCust.getBzuId() : "");
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, ediInvoice.getGkey());
		returnValue.setFieldValue(InventoryField.UNIT_GKEY, unitGkey);
		returnValue.setFieldValue(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID, cvId);

		List<ValueObject> itemList = new ArrayList<ValueObject>();
		for (Object itemObj : ediInvoice.getInvoiceChargeList()) {
			InvoiceCharge charge = (InvoiceCharge) itemObj;

			// Return values description using the node map, as it contains non-persisted
			// attributes.
			Node chargeNode = charge.getDomNode();
			NamedNodeMap chargeNodeMap = chargeNode.getAttributes();

			ValueObject chargeValueObject =
					new ValueObject("Unit");
			for (int i = 0; i < chargeNodeMap.getLength(); i++) {
				Node nextNode = chargeNodeMap.item(i);
				String nodeName = nextNode.getLocalName();
				MetafieldId metafieldId = MetafieldIdFactory.valueOf(nodeName);
				Object nodeValue = nextNode.getNodeValue();
				chargeValueObject.setFieldValue(metafieldId, nodeValue);
			}

			// add the tariff ID separately, as it is an association.
			String tariffId = charge.getChargeTariff().getId();
			chargeValueObject.setFieldValue(InventoryBizMetafield.TARIFF_ID, tariffId);

			itemList.add(chargeValueObject);
		}
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_ITEMS, itemList);
		inOutResponse.setResult(returnValue);
	}

	// --------------------------------------------------------------------------

	/**
	 * Finalizes the draft invoice. Returns the new final number.
	 *
	 * @param inRequest     bizRequest
	 * @param inOutResponse bizResponse
	 * @throws com.talbero.framework.util.BizViolation on error
	 */
	@Override
	public void finalizeInvoice(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Extract the draft number, if present.
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		FieldChange invDrftNbrChange = fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR);
		FieldChange invFinalizeDateChange = fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_FINALIZED_DATE);
		String drftNbr = null;
		Date finalizeDate = null;

		if (null != invDrftNbrChange) {
			drftNbr = (String) invDrftNbrChange.getNewValue();
		}

		if(null != invFinalizeDateChange){
			finalizeDate = (Date) invFinalizeDateChange.getNewValue();
		}

		// Create the final number and update the invoice fields.
		String finalNbr = manager.finalizeInvoice(drftNbr, finalizeDate);

		// Return the details.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_FINAL_NBR, finalNbr);
		inOutResponse.setResult(returnValue);
	}
}
