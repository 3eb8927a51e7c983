package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: reads the ContainerPosition fields that the XPS cache takes from the module. */
public interface IXpeContainerPositionAccessor {

  Character getContainerpositionLocType();

  String getContainerpositionLocId();

  String getContainerpositionLocSlot();
}
