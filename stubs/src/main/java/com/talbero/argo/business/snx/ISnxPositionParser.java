package com.talbero.argo.business.snx;

/** Stand-in for the host framework: the ISnxPositionParser interface. */
public interface ISnxPositionParser {
}
