package com.talbero.argo.business.extract;

/** Stand-in for the host framework: the SnxGuaranteeBase interface. */
public interface SnxGuaranteeBase {
}
