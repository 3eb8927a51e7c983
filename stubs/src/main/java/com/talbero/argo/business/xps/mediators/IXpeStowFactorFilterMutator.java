package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: writes the StowFactorFilter fields that the XPS cache hands to the module. */
public interface IXpeStowFactorFilterMutator extends IXpeAfMutator {
}
