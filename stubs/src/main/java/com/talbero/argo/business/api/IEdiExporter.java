package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IEdiExporter interface. */
public interface IEdiExporter {
}
