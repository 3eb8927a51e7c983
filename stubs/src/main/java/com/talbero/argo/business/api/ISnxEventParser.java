package com.talbero.argo.business.api;

/** Stand-in for the host framework: the ISnxEventParser interface. */
public interface ISnxEventParser {
}
