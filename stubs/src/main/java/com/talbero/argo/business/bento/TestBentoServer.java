package com.talbero.argo.business.bento;

/** Stand-in for the host framework: TestBentoServer. */
public class TestBentoServer {
}
