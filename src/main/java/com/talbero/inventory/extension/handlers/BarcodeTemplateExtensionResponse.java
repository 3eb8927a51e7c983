/*
 * Carries the template string a barcode extension returns, alongside the status held by the base
 * response.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;

public class BarcodeTemplateExtensionResponse extends AbstractExtensionResponse {

	private String _template;

	public void setTemplate(String inTemplate) {
		_template = inTemplate;
	}

	public String getTemplate() {
		return _template;
	}
}
