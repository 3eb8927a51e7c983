package com.talbero.argo.business.api;

/** Stand-in for the host framework: the EdiExtractor interface. */
public interface EdiExtractor {
}
