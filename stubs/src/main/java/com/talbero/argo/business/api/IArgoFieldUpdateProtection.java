package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoFieldUpdateProtection interface. */
public interface IArgoFieldUpdateProtection {
}
