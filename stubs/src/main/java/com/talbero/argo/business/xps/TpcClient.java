package com.talbero.argo.business.xps;

/** Stand-in for the host framework: TpcClient. */
public class TpcClient {
}
