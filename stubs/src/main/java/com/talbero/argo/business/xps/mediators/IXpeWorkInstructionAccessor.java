package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeWorkInstructionAccessor interface. */
public interface IXpeWorkInstructionAccessor {
}
