package com.talbero.argo.business.util;

/** Stand-in for the host framework: the ILinkContext interface. */
public interface ILinkContext {
}
