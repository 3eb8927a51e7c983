/*
 * Lets an EStorageRule extension compute a custom storage start or end date from a set of field
 * changes, and stores that date on a StorageRuleExtensionResponse. safeInvoke reads EFieldChanges
 * from the context parameters, checks which day-extension field changed and calls the matching
 * calculation. The extension is found by the context's class name.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.framework.util.EFieldChanges;
import com.talbero.inventory.external.inventory.EStorageRule;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 *EStorageRule Interceptor Handler
 *
 */
public class StorageRuleExtensionInterceptionHandler extends AbstractExtensionHandler<ArgoExtensionContext, EStorageRule, StorageRuleExtensionResponse> implements IStorageRuleExtensionHandler {

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EStorageRule inInterceptor, StorageRuleExtensionResponse inResponse) {
        EFieldChanges changes = (EFieldChanges) inContext.getParameters().get("EFieldChanges");
        Date customStartDate;
        Date customEndDate;
        // Start takes precedence: when both the start-day and end-day extension fields changed,
        // only the start date is calculated and the end date stays null on the response.
        if(changes.hasFieldChange(InventoryGuiMetafield.SRULE_START_DAY_EXTENSION)){
            customStartDate = inInterceptor.calculateStorageStartDate(changes);
            inResponse.setCustomizedStartDate(customStartDate);
        }else if (changes.hasFieldChange(InventoryGuiMetafield.SRULE_END_DAY_EXTENSION)){
            customEndDate = inInterceptor.calculateStorageEndDate(changes);
            inResponse.setCustomizedEndDate(customEndDate);
        }
    }

    @NotNull
    @Override
    protected StorageRuleExtensionResponse createExtensionResponse() {
        return new StorageRuleExtensionResponse();
    }

    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, StorageRuleExtensionResponse inResponse) {
        String extensionName = inContext.getClassName();
        return findExtensionByName(inContext, extensionName, inResponse);
    }

    public static final Logger LOGGER = Logger.getLogger(StorageRuleExtensionInterceptionHandler.class);
}
