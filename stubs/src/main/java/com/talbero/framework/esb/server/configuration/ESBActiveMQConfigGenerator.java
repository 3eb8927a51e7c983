package com.talbero.framework.esb.server.configuration;

/** Stand-in for the host framework: the message broker configuration; the stand-in has no broker, it only keeps the Mule switch. */
public class ESBActiveMQConfigGenerator {

  private boolean _disableMule;

  public void setDisableMule(boolean inDisableMule) {
    _disableMule = inDisableMule;
  }
}
