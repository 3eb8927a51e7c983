/*
 * Logs failed payment service responses at error level and does nothing for successful ones. Each
 * onSave overload builds one message from the response's transaction type key, status key and
 * processor messages, joined by flattenErrors. Transaction responses add the request's invoice ID.
 * Profile responses add the PPS_CCH_NAME payment field for CUSTOMER_PROFILE_CRE and the customer
 * reference number otherwise.
 */
package com.talbero.inventory;

import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;
import com.talbero.payment.IPaymentServiceAuditor;
import com.talbero.payment.PaymentBizMetafield;
import com.talbero.payment.PaymentServiceProfileResponse;
import com.talbero.payment.PaymentServiceRequest;
import com.talbero.payment.PaymentServiceResponse;

import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentServiceAuditor implements IPaymentServiceAuditor {
	public void onSave(PaymentServiceRequest inReq, PaymentServiceResponse inResp) {
		if (!inResp.isSuccess()) {
			Map<String, String> errors = inResp.getProcessorStatusMsgs();
			LOGGER.error(String.format("%s: invoice ID: %s; PPS Error: %s; Processor errors: %s",
				inResp.getTxnType().getKey(),
				inReq.getInvoiceID(),
				inResp.getStatus().getKey(),
			    flattenErrors(errors)));
		}
	}

	public void onSave(PaymentServiceRequest inReq, PaymentServiceProfileResponse inResp) {
		if (!inResp.isSuccess()) {
			Map<String, String> errors = inResp.getProcessorStatusMsgs();
			final PaymentServiceTransactionTypeEnum profileTxnType = inResp.getTxnType();
			final String ppsError = inResp.getStatus().getKey();
			if (PaymentServiceTransactionTypeEnum.CUSTOMER_PROFILE_CRE == profileTxnType) {
				// Only profile creation logs this value, and the cast requires the payment field
				// map to hold it as a String.
				String cchName = (String)inReq.getPmtFields().get(PaymentBizMetafield.PPS_CCH_NAME);
				LOGGER.error(String.format("%s: CCH Name: %s; PPS Error: %s; Processor errors: %s",
					profileTxnType.getKey(), cchName, ppsError, flattenErrors(errors)));
			} else {
				LOGGER.error(String.format("%s: Custome Ref. No.: %s; PPS Error: %s; Processor errors: %s",
					profileTxnType.getKey(), inResp.getCustomerRefNum(), ppsError, flattenErrors(errors)));
			}
		}
	}

	/**
	 * Joins the entries as key="value" separated by commas, in the map's iteration order:
	 * {code=E1, msg=Bad} gives code="E1",msg="Bad", and an empty map gives an empty string. The
	 * buffer's starting size allows 40 characters per entry.
	 */
	public String flattenErrors(Map<String, String> inErrors) {
		final StringBuilder resultBuf = new StringBuilder(inErrors.size() * 40);
		for (Map.Entry<String, String> pair : inErrors.entrySet()) {
			resultBuf.append(pair.getKey()).append("=\"").append(pair.getValue()).append("\",");
		}
		// drop the trailing comma
		return resultBuf.length() == 0 ? "" : resultBuf.substring(0, resultBuf.length() - 1);
	}

	public static final Logger LOGGER = Logger.getLogger(PaymentServiceAuditor.class);

}
