package com.talbero.framework.portal.context.server;

import com.talbero.framework.business.atoms.ServerModeEnum;

/** Stand-in for the host framework: how the server runs, given to the lifecycle services. */
public class DefaultServerConfig {

  private final ServerModeEnum _serverMode;

  public DefaultServerConfig(ServerModeEnum inServerMode) {
    _serverMode = inServerMode;
  }
}
