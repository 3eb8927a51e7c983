package com.talbero.argo.business.model;

/** Stand-in for the host framework: N4EntityScoper. */
public class N4EntityScoper {
}
