/*
 * Validates the notice email address before a form is submitted and reports the outcome
 * afterwards. doBeforeSubmit runs the parent check first, then reads the notice action from the
 * edited fields or, failing that, from the form. Only when the action matches the email key does
 * it validate the address. The address is taken the same way, and an unedited form value is copied
 * into the field changes. doAfterSubmit opens a status dialog only when the response holds
 * INFO-level messages.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.email.EmailUtils;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.NoticeActionEnum;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractNoticeRequestSubmitFormCommand
		extends SubmitFormCommand {

	/**
	 * Keeps only the characters '0' to '9', in their original order, so "+44 (0) 12-34" gives
	 * "4401234". An input with no digits gives "". A null input fails at toCharArray.
	 */
	protected static String getNumberStripped(String inPhoneNumber) {
		String returnString = "";
		char[] chars = inPhoneNumber.toCharArray();
		for (char c : chars) {
			if (c >= '0' && c <= '9') {
				returnString += c;
			}
		}

		return returnString;
	}


	@Override
	public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		// Violations found here are appended to the same response the parent returned, so both
		// sets of messages reach the caller together.
		BizResponse bizResponse = super.doBeforeSubmit(inEntityName, inEntityGkey, inOutFieldChanges);
		// The notice action is read as text from the field changes, or from the form (where it is an
		// atom) when that field was not edited.
		String notifyBy = String.valueOf(inOutFieldChanges.hasFieldChange(ServicesBizMetafield.CNTR_NOTICE_ACTION)
				? inOutFieldChanges.getFieldChange(ServicesBizMetafield.CNTR_NOTICE_ACTION).getNewValue()
				: getFormController().getValues().getFieldValue(ServicesBizMetafield.CNTR_NOTICE_ACTION));
		// A missing action becomes the text "null" through String.valueOf, which matches no key,
		// so validation is skipped.
		if (NoticeActionEnum.EMAIL.getKey().equals(notifyBy)) {
			String emailAddress = "";
			if (inOutFieldChanges.hasFieldChange(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS)) {
				emailAddress = (String) inOutFieldChanges.getFieldChange(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS).getNewValue();
			} else {
				emailAddress = (String) getFormController().getValues().getFieldValue(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS);
				// Copying the unedited form value into the in/out field changes makes the
				// submitted changes carry the address even though the user never touched it.
				inOutFieldChanges.setFieldChange(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, emailAddress);
			}

			// A null address and an empty address are reported under different message keys. Both
			// are tied to the email address field.
			if (emailAddress == null) {
				bizResponse.appendMessage(
						BizViolation.createFieldViolation(ServicesPropertyKeys.ADDRESS_IS_NULL, null, ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, emailAddress));
			} else if (emailAddress.length() <= 0) {
				bizResponse.appendMessage(
						BizViolation.createFieldViolation(ServicesPropertyKeys.ADDRESS_IS_OF_ZERO_LENGTH, null, ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, emailAddress));
			} else {
				// Only a non-empty address reaches EmailUtils, which reports its findings into the
				// same response.
				EmailUtils.validateEmailAddresses(emailAddress, bizResponse);
			}
		}
		return bizResponse;
	}


	@Override
	public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);

		// Severe or warning messages alone never open the dialog; only the INFO level is checked
		// here.
		List<UserMessage> messages = inOutBizResponse.getMessages(MessageLevel.INFO);
		if (!messages.isEmpty()) {
			MessageDialog.showMessageDialog(inOutBizResponse.getMessageCollector(), InventoryPropertyKeys.NOTIFICATIONS_STATUS, InventoryPropertyKeys.NOTIFICATIONS_STATUS);
		}
	}
}
