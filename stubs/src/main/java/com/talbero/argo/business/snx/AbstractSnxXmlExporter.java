package com.talbero.argo.business.snx;

/** Stand-in for the host framework: AbstractSnxXmlExporter. */
public abstract class AbstractSnxXmlExporter {
}
