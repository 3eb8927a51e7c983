package com.talbero.framework.util;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;

/** Stand-in for the host framework: the cluster is this one node, named after its process (pid@host). */
public class ClusterNodeUtils {

  public static String getUniqueConstantNodeName() {
    return ManagementFactory.getRuntimeMXBean().getName();
  }

  public static List<String> getAllClusterNodes() {
    return Collections.singletonList(getUniqueConstantNodeName());
  }
}
