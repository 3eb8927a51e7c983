package com.talbero.argo.business.snx;

/** Stand-in for the host framework: AbstractSnxEntityImporter. */
public abstract class AbstractSnxEntityImporter {
}
