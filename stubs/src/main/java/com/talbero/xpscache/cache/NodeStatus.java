package com.talbero.xpscache.cache;

/** Stand-in for the host framework: TODO. */
public enum NodeStatus {
}
