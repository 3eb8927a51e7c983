package com.talbero.argo.business.extract;

/** Stand-in for the host framework: SnxUnitGuaranteeExporter. */
public class SnxUnitGuaranteeExporter {
}
