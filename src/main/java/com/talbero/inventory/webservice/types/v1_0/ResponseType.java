/*
 * A serializable bean holding the common part of each answer: status strings and the collected
 * messages.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Common part of every answer: status, its description and the messages.
 */
public class ResponseType implements java.io.Serializable {

    /**
     * A plain string rather than an enumeration, so any value can be stored and callers have to
     * compare the text.
     */
    private String status;
    private String statusDescription;
    /**
     * Nests one more level: this bean wraps the MessageType array, which stays null until it is
     * set.
     */
    private MessageCollectorType messageCollector;

    public String getStatus() {
        return status;
    }

    public void setStatus(String inStatus) {
        status = inStatus;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String inStatusDescription) {
        statusDescription = inStatusDescription;
    }

    public MessageCollectorType getMessageCollector() {
        return messageCollector;
    }

    public void setMessageCollector(MessageCollectorType inMessageCollector) {
        messageCollector = inMessageCollector;
    }
}
