/*
 * Adapts a stored text-field filter entry to IXpsTableFilterTextFields, with each interface
 * accessor forwarding to the matching field accessor in AfTextFieldsHbr.
 */
package com.talbero.inventory.business.filters;

public class AfTextFields extends AfTextFieldsHbr implements IXpsTableFilterTextFields {

	@Override
	public void setTextfieldsAttributeName(String inAttribute) {
		setAftextfieldsAttributeName(inAttribute);
	}

	@Override
	public void setTextfieldsTextValue(String inValue) {
		setAftextfieldsTextValue(inValue);
	}

	@Override
	public String getTextfieldsAttributeName() {
		return getAftextfieldsAttributeName();
	}

	/**
	 * The interface names this getter Value, but it reads the same text-value field that
	 * setTextfieldsTextValue writes.
	 */
	@Override
	public String getTextfieldsValue() {
		return getAftextfieldsTextValue();
	}
}
