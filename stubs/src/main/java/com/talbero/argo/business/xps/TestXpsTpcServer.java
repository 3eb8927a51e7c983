package com.talbero.argo.business.xps;

/** Stand-in for the host framework: TestXpsTpcServer. */
public class TestXpsTpcServer {
}
