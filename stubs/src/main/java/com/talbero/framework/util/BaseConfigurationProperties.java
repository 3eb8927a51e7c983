package com.talbero.framework.util;

/** Stand-in for the host framework: the "ConfigurationProperties" bean: the server's settings, here the HTTP port it serves on. */
public class BaseConfigurationProperties {

  private int _port;

  public int getPort() {
    return _port;
  }

  public void setPort(int inPort) {
    _port = inPort;
  }
}
