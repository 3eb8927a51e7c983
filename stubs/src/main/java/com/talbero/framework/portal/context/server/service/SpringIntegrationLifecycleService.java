package com.talbero.framework.portal.context.server.service;

import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.context.server.ILifecycleService;

/** Stand-in for the host framework: starts the integration (messaging) flows; the stand-in has no messaging, so nothing starts. */
public class SpringIntegrationLifecycleService implements ILifecycleService {

  public void initialize(DefaultServerConfig inConfig) {
  }

  public void dispose(DefaultServerConfig inConfig) {
  }
}
