/*
 * Asks the extension named RackSuitabilityValidator whether a rack suits a unit facility visit,
 * and stores the answer on a RackValidationExtensionResponse. The visit and the property map come
 * from RackValidationExtensionContext. The extension name is fixed rather than read from the
 * context.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.ERackSuitabilityValidator;

import org.jetbrains.annotations.NotNull;

/**
 *	Fetches dynamic code for Rack Suitability Validation and Executes it.
 */
public class RackSuitabilityValidationHandler extends
		AbstractExtensionHandler<RackValidationExtensionContext, ERackSuitabilityValidator, RackValidationExtensionResponse> implements
		IRackSuitabilityValidationHandler {


	public static final String RACK_VALIDATION_GROOVY = "RackSuitabilityValidator";

	@Override
	protected void safeInvoke(RackValidationExtensionContext inContext, ERackSuitabilityValidator inInterceptor, RackValidationExtensionResponse inResponse) {
		// The result is stored through setIsRackSuitable, which is package-private and reachable
		// here because both classes share this package.
		inResponse.setIsRackSuitable(inInterceptor.validateRackSuitability(inContext.getUnitFacilityVisit(), inContext.getRackValidationProperties()));
	}

	@NotNull
	@Override
	protected RackValidationExtensionResponse createExtensionResponse() {
		return new RackValidationExtensionResponse();
	}

	@Override
	protected IExtension getCodeExtension(RackValidationExtensionContext inContext, RackValidationExtensionResponse inResponse) {
		return findExtensionByName(inContext, RACK_VALIDATION_GROOVY, inResponse);
	}       
}
