package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;

import java.util.Map;

/**
 * Base class implementation of {@link EOrphanContainerValidator}.
 * <p/>
 * This interface can be used to add messages to the message collector about why a container can't be orphaned.
 * The MessageCollector is internally maintained by AbstractOrphanContainerValidator; extensions can append messages
 * to it using registerMessageCollector.
*/
public abstract class AbstractOrphanContainerValidator extends AbstractExtensionCallback implements EOrphanContainerValidator {
    /**
     * Null until setMessageCollector is called.
     */
    private MessageCollector _messageCollector;
    /**
     * @param inParams the input map associated with the callback
     */
    @Override
    public void validateOrphanContainer(Map inParams) {
        //Extendable hook not handling any builtin logic by default.
    }

    /**
     * Appends into the stored collector instead of replacing it, so messages from repeated calls
     * accumulate.
     */
    protected void registerMessageCollector(MessageCollector inMessageCollector) {
        MessageCollectorUtils.appendMessages(_messageCollector, inMessageCollector);
    }

    protected MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    @Override
    public void setMessageCollector(MessageCollector inMessageCollector) {
        // Replaces the stored collector; messages appended earlier stay with the previous one.
        _messageCollector = inMessageCollector;
    }
}
