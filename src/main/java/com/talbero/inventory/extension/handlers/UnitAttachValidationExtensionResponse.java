/*
 * Holds the outcome of a unit attach validation: a pass flag that starts FALSE, and the
 * BizViolation that caused a failure, which is null unless set.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.framework.util.BizViolation;

public class UnitAttachValidationExtensionResponse extends AbstractExtensionResponse {

	public Boolean getValidationPassReult() {
		return _validationPassResult;
	}

	public void setValidationPassResult(Boolean inValidationPassResult) {
		_validationPassResult = inValidationPassResult;
	}

	public BizViolation getCauseOfValidationFailure() {
		return _causeOfValidationFailure;
	}

	public void setCauseOfValidationFailure(BizViolation inCauseOfValidationFailure) {
		_causeOfValidationFailure = inCauseOfValidationFailure;
	}

	/**
	 * Because the flag defaults to FALSE, a response the handler never fills reports a failed
	 * validation.
	 */
	private Boolean _validationPassResult = Boolean.FALSE;
	private BizViolation _causeOfValidationFailure = null;
}
