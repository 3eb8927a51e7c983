package com.talbero.argo.business.api;

/** Stand-in for the host framework: SparcsLoader. */
public class SparcsLoader {
}
