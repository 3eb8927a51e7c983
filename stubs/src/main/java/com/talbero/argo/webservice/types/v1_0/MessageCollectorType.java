package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: the messages of a web-service response. */
public class MessageCollectorType {

    private MessageType[] _messages;

    public MessageType[] getMessages() {
        return _messages;
    }

    public MessageType getMessages(int inIndex) {
        return _messages != null && inIndex < _messages.length ? _messages[inIndex] : null;
    }

    public void setMessages(MessageType[] inMessages) {
        _messages = inMessages;
    }
}
