package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IGuaranteeProcessor interface. */
public interface IGuaranteeProcessor {
}
