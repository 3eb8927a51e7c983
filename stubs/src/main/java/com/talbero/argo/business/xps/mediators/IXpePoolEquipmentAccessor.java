package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpePoolEquipmentAccessor interface. */
public interface IXpePoolEquipmentAccessor {
}
