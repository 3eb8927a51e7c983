/*
 * Runs orphan-container validation through an EOrphanContainerValidator when the TRIGGER parameter
 * is ORPHAN. Before the trigger is checked, the interceptor is given the response's message
 * collector. The whole parameter map is then passed to validateOrphanContainer, and the extension
 * is resolved by the context's class name.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.EOrphanContainerValidator;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the OrphanContainerValidation Event Type.
 *
 */
public class OrphanContainerValidationHandler extends
		AbstractExtensionHandler<ArgoExtensionContext, EOrphanContainerValidator, ArgoExtensionResponse> implements
		IOrphanContainerValidationHandler {


	public static final Logger LOGGER = Logger.getLogger(OrphanContainerValidationHandler.class);

	@Override
	protected void safeInvoke(ArgoExtensionContext inContext, EOrphanContainerValidator inInterceptor, ArgoExtensionResponse inResponse) {
		Map map = (Map)inContext.getParameters();
		// This happens before the trigger check, so the interceptor holds this response's
		// collector even when the trigger is not ORPHAN and no validation runs.
		inInterceptor.setMessageCollector(inResponse.getMessageCollector());
		final String trigger = (String) map.get("TRIGGER");
		// A null or missing TRIGGER fails this check and ends the call.
		if("ORPHAN".equals(trigger)){
			inInterceptor.validateOrphanContainer(map);
		}
	}

	@NotNull
	@Override
	protected ArgoExtensionResponse createExtensionResponse() {
		return new ArgoExtensionResponse();
	}

	@Override
	protected IExtension getCodeExtension(ArgoExtensionContext inContext, ArgoExtensionResponse inResponse) {
		String extensionName = inContext.getClassName();
		return findExtensionByName(inContext, extensionName, inResponse);
	}
}
