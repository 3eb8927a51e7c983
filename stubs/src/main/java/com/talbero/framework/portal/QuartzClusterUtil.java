package com.talbero.framework.portal;

import com.talbero.framework.util.ClusterNodeUtils;

/** Stand-in for the host framework: the cluster node a job asked by a request runs on; with one node, this one. */
public class QuartzClusterUtil {

  public static String getClusterExecutionNode(BizRequest inRequest) {
    String node = inRequest == null ? null : inRequest.getParameterStringValue("CLUSTER_NODE");
    return node == null ? ClusterNodeUtils.getUniqueConstantNodeName() : node;
  }
}
