package com.talbero.argo.business.snx;

/** Stand-in for the host framework: SnxUtil. */
public class SnxUtil {
}
