package com.talbero.carina.diagnostic.business;

import com.talbero.carina.diagnostic.remote.IClusterServiceBizFacade;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Collection;
import java.util.Collections;

/** Stand-in for the host framework: there is no cluster here, so the only active node is this one ("local"). */
public class ClusterServiceBizFacade implements IClusterServiceBizFacade {

  public Collection<String> findActiveClusterNodeNames(UserContext inUserContext, MessageCollector inMessageCollector) {
    return Collections.singletonList("local");
  }
}
