package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids, each the property path of the field. */
public class SystemField {

  public static final MetafieldId CLUSTER_SERVICE_I_P_ADDRESS = MetafieldIdFactory.valueOf("clusterServiceIPAddress");
  public static final MetafieldId CLUSTER_SERVICE_KEY = MetafieldIdFactory.valueOf("clusterServiceKey");
  public static final MetafieldId CLUSTER_SERVICE_PORT = MetafieldIdFactory.valueOf("clusterServicePort");
}
