/*
 * Handler contract: invoke turns an ArgoExtensionContext into a StorageRuleExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;

public interface IStorageRuleExtensionHandler {

    StorageRuleExtensionResponse invoke(ArgoExtensionContext inContext);
}
