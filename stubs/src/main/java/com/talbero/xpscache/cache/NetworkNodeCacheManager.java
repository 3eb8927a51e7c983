package com.talbero.xpscache.cache;

import java.util.Collection;
import java.util.Collections;

/** Stand-in for the host framework: the cache of XPS network nodes; there is no XPS network here, so it knows no node. */
public class NetworkNodeCacheManager {

  public static NetworkNodeCacheManager initPassive() {
    return new NetworkNodeCacheManager();
  }

  public Collection<NetworkNode> getNodesOfType(String inScope, String inType) {
    return Collections.emptyList();
  }
}
