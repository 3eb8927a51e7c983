package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: the messages of a web-service response. */
public class MessageCollectorType {

    private MessageType[] _messages;

    public MessageType[] getMessages() {
        return _messages;
    }

    public void setMessages(MessageType[] inMessages) {
        _messages = inMessages;
    }
}
