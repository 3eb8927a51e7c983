package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: one message of a web-service response. */
public class MessageType {

    private String _message;
    private String _severityLevel;

    public String getMessage() {
        return _message;
    }

    public void setMessage(String inMessage) {
        _message = inMessage;
    }

    public String getSeverityLevel() {
        return _severityLevel;
    }

    public void setSeverityLevel(String inSeverityLevel) {
        _severityLevel = inSeverityLevel;
    }
}
