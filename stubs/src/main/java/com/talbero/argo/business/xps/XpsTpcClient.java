package com.talbero.argo.business.xps;

/** Stand-in for the host framework: XpsTpcClient. */
public class XpsTpcClient {
}
