/*
 * Validation hook that takes a raw parameter map; the MessageCollector is supplied through a
 * separate setter on the instance, not with each call.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;

public interface EOrphanContainerValidator {

    void validateOrphanContainer(Map inParams);

    void setMessageCollector(MessageCollector inMessageCollector);
}
