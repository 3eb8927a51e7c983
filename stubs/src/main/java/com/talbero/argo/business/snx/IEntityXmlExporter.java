package com.talbero.argo.business.snx;

/** Stand-in for the host framework: the IEntityXmlExporter interface. */
public interface IEntityXmlExporter {
}
