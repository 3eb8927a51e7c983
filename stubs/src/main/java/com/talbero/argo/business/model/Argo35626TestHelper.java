package com.talbero.argo.business.model;

/** Stand-in for the host framework: Argo35626TestHelper. */
public class Argo35626TestHelper {
}
