package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: reads the AutostowFactorFilter fields that the XPS cache takes from the module. */
public interface IXpeAutostowFactorFilterAccessor extends IXpeAfAccessor {
}
