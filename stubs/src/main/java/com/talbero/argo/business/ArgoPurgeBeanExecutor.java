package com.talbero.argo.business;

/** Stand-in for the host framework: ArgoPurgeBeanExecutor. */
public class ArgoPurgeBeanExecutor {
}
