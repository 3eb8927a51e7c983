/*
 * Routes a job-list extension call to one of three methods on an EJobListValidator, chosen by the
 * TRIGGER parameter. safeInvoke reads the context's parameter map, takes the map stored under the
 * key that belongs to that trigger and hands it to the interceptor. getCodeExtension resolves the
 * extension by the class name carried in the context, and createExtensionResponse supplies a plain
 * ArgoExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.EJobListValidator;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class JobListValidatorInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, EJobListValidator, ArgoExtensionResponse> implements IJobListValidatorHandler {

    public static final Logger LOGGER = Logger.getLogger(JobListValidatorInterceptionHandler.class);

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EJobListValidator inInterceptor, ArgoExtensionResponse inResponse) {
        Map map = (Map) inContext.getParameters();
        final String trigger = (String) map.get("TRIGGER");
        Map workInstructionList = null;
        // The literal is compared first, so a missing TRIGGER, or any value other than FILTER_JOB,
        // SORT_JOB or FIELD_CHANGES, runs no branch and calls nothing on the interceptor.
        if("FILTER_JOB".equals(trigger)){
            // Each branch casts its entry to HashMap, so another Map implementation under that key
            // throws ClassCastException, while an absent key passes null on.
            workInstructionList = (HashMap) map.get("FILTER_WI_LIST");
            inInterceptor.filterJobList(workInstructionList);
        }else if("SORT_JOB".equals(trigger)) {
            workInstructionList = (HashMap) map.get("SORT_WI_LIST");
            inInterceptor.sortJobList(workInstructionList);
        }
        else if("FIELD_CHANGES".equals(trigger)){
            workInstructionList = (HashMap) map.get("FIELD_VALUES");
            inInterceptor.getFieldChanges(workInstructionList);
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
