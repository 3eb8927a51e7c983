package com.talbero.argo.business.xps;

import com.talbero.community.message.Message;

import java.io.IOException;

/** Stand-in for the host framework: a TPC client of an XPS node. XPS messaging is not part of the stand-in: no node answers. */
public class TpcClient {

  private final String _host;
  private final int _port;
  private int _connectTimeOut;
  private int _soTimeOut;

  public TpcClient(String inHost, int inPort) {
    _host = inHost;
    _port = inPort;
  }

  public void setConnectTimeOut(int inMillis) {
    _connectTimeOut = inMillis;
  }

  public void setSoTimeOut(int inMillis) {
    _soTimeOut = inMillis;
  }

  public Message sendMessage(Message inMessage, boolean inWaitForResponse) throws IOException {
    throw new IOException("no XPS node at " + _host + ":" + _port);
  }

  /** Sends once and gives no response on failure: here, never a response. */
  public Message sendMessageOnceAndSwallowErrors(Message inMessage, boolean inWaitForResponse) {
    return null;
  }
}
