package com.talbero.community.message;

/** Stand-in for the host framework: a message of the XPS/equipment-control protocol (an id and a byte body). */
public class Message {
  private int _messageId;
  private final MemoryStream _data = new MemoryStream();

  public Message() {
  }

  public Message(int inMessageId) {
    _messageId = inMessageId;
  }

  public int getMessageID() {
    return _messageId;
  }

  public void setMessageID(int inMessageId) {
    _messageId = inMessageId;
  }

  public MemoryStream getData() {
    return _data;
  }
}
