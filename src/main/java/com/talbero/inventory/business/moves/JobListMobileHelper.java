/*
 * Routes three job-list stages, filtering, sorting and field changes, to the JobListValidator
 * extension handler. Each call builds a fresh extension context, sets a TRIGGER value and passes
 * the caller's map by reference under a stage-specific key, so an extension can change the map and
 * the lists in it. Each returns true when an extension handled the stage, which tells the caller
 * to skip its built-in logic.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.extension.handlers.IJobListValidatorHandler;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class JobListMobileHelper {
	public static boolean doCustomJobListFilter(@NotNull UserContext inUserContext,
							  @NotNull Map inJobListData) throws BizViolation
	{
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inUserContext, "JobListValidator", null);
		IJobListValidatorHandler handler = (IJobListValidatorHandler) PortalApplicationContext.getBean(EXTENSION_BEAN_ID);
		extensionContext.setParameter("TRIGGER", TRIGGER_FILTER);
		extensionContext.setParameter("FILTER_WI_LIST", inJobListData);
		ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
		return !shouldInvokeBuiltInValidations(response.getStatus());
	}

	public static boolean doCustomJobListSorting(@NotNull UserContext inUserContext,
							   @NotNull Map inJobListData) throws BizViolation
	{

		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inUserContext, "JobListValidator", null);
		IJobListValidatorHandler handler = (IJobListValidatorHandler) PortalApplicationContext.getBean(EXTENSION_BEAN_ID);
		extensionContext.setParameter("TRIGGER", TRIGGER_SORT);
		extensionContext.setParameter("SORT_WI_LIST", inJobListData);
		ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
		return !shouldInvokeBuiltInValidations(response.getStatus());
	}

	public static boolean doCustomFieldChanges(@NotNull UserContext inUserContext,
							 @NotNull Map inJobListData) throws BizViolation
	{
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inUserContext, "JobListValidator", null);
		IJobListValidatorHandler handler = (IJobListValidatorHandler) PortalApplicationContext.getBean(EXTENSION_BEAN_ID);
		extensionContext.setParameter("TRIGGER", TRIGGER_CUSTOM_FIELDS);
		extensionContext.setParameter("FIELD_VALUES", inJobListData);
		ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
		return !shouldInvokeBuiltInValidations(response.getStatus());
	}

	/**
	 * Only these two statuses send the caller to its built-in logic; any other status makes the do
	 * methods return true.
	 */
	private static boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
		return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus)
				|| ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
	}

	private static final String EXTENSION_BEAN_ID = "jobListValidatorExtensionHandler";
	/**
	 * The TRIGGER value tells the single handler bean which stage is being asked for.
	 */
	private static final String TRIGGER_FILTER = "FILTER_JOB", TRIGGER_SORT= "SORT_JOB", TRIGGER_CUSTOM_FIELDS = "FIELD_CHANGES";

}
