/*
 * Handler contract: invoke turns an ArgoExtensionContext into an
 * UpdateWIEstimatedMoveTimeExtensionResponse.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionContext;

public interface IUpdateWIEstimatedMoveTimeHandler {

    UpdateWIEstimatedMoveTimeExtensionResponse invoke(ArgoExtensionContext inContext);
}
