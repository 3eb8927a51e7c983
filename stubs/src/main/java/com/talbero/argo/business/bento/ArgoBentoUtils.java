package com.talbero.argo.business.bento;

import java.net.InetSocketAddress;

/** Stand-in for the host framework: where the XPS services of a yard listen. There is no XPS here, so no service has an address. */
public class ArgoBentoUtils {

  public static InetSocketAddress getServiceAddress(String inYardId, String inScopeName, String inServiceName) {
    return null;
  }
}
