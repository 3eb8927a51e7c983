package com.talbero.argo.business.bento;

import com.talbero.community.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Stand-in for the host framework: a test bento server on a port. XPS messaging is not part of the stand-in: the server receives no messages. */
public class TestBentoServer implements AutoCloseable {

  private final int _port;

  public TestBentoServer(int inPort) {
    _port = inPort;
  }

  public TestBentoServer start() {
    return this;
  }

  /** The messages received within the time, up to the count: none. */
  public List<Message> awaitMessages(int inCount, long inTimeout, TimeUnit inUnit) {
    return new ArrayList<Message>();
  }

  public void close() {
  }
}
