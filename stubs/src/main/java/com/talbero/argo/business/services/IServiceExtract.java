package com.talbero.argo.business.services;

/** Stand-in for the host framework: the IServiceExtract interface. */
public interface IServiceExtract {
}
