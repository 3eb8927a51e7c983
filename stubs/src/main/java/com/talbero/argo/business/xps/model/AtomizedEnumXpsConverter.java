package com.talbero.argo.business.xps.model;

/** Stand-in for the host framework: AtomizedEnumXpsConverter. */
public class AtomizedEnumXpsConverter {
}
