package com.talbero.carina.diagnostic.remote;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Collection;

/** Stand-in for the host framework: answers the cluster's nodes (bean "clusterServiceBizFacade"). */
public interface IClusterServiceBizFacade {
  Collection<String> findActiveClusterNodeNames(UserContext inUserContext, MessageCollector inMessageCollector);
}
