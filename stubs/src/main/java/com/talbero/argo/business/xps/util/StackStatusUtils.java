package com.talbero.argo.business.xps.util;

/** Stand-in for the host framework: StackStatusUtils. */
public class StackStatusUtils {
}
