/*
 * Holds the rack suitability outcome, false until set.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * Response to Event Type RackSuitabilityValidation
 *
 */
public class RackValidationExtensionResponse extends AbstractExtensionResponse {

	private boolean _isRackSuitable;
	
	public boolean isRackSuitable() {
		return _isRackSuitable;
	}

	/**
	 * Package-private, so only classes in this package can set it; a null argument throws
	 * NullPointerException when unboxed into the primitive field.
	 */
	void setIsRackSuitable(Boolean inIsRackSuitable) {
		this._isRackSuitable = inIsRackSuitable;
	}

}
