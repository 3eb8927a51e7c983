package com.talbero.inventory.webservice.types.v1_0;

/**
 * The messages collected while a request was handled.
 */
public class MessageCollectorType implements java.io.Serializable {

    private MessageType[] messages;

    public MessageType[] getMessages() {
        return messages;
    }

    public void setMessages(MessageType[] inMessages) {
        messages = inMessages;
    }
}
