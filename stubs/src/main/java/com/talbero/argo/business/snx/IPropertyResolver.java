package com.talbero.argo.business.snx;

/** Stand-in for the host framework: the IPropertyResolver interface. */
public interface IPropertyResolver {
}
