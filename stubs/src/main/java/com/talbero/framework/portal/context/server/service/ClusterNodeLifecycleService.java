package com.talbero.framework.portal.context.server.service;

import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.context.server.ILifecycleService;

/** Stand-in for the host framework: the "clusterNodeLifecycleService" bean; the cluster is always this one node, so there is nothing to join or leave. */
public class ClusterNodeLifecycleService implements ILifecycleService {

  public void initialize(DefaultServerConfig inConfig) {
  }

  public void dispose(DefaultServerConfig inConfig) {
  }
}
