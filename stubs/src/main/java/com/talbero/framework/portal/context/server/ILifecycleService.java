package com.talbero.framework.portal.context.server;

/** Stand-in for the host framework: a service started and stopped with the server. */
public interface ILifecycleService {

  void initialize(DefaultServerConfig inConfig);

  void dispose(DefaultServerConfig inConfig);
}
