package com.talbero.argo.business.util;

/** Stand-in for the host framework: UnlinkContext. */
public class UnlinkContext {
}
