/*
 * A serializable bean of two plain strings, one for the text and one for the severity.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * One message: its text and severity.
 */
public class MessageType implements java.io.Serializable {

    private String message;
    /**
     * A free string: no set of allowed levels is checked here.
     */
    private String severityLevel;

    public String getMessage() {
        return message;
    }

    public void setMessage(String inMessage) {
        message = inMessage;
    }

    public String getSeverityLevel() {
        return severityLevel;
    }

    public void setSeverityLevel(String inSeverityLevel) {
        severityLevel = inSeverityLevel;
    }
}
