package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoEquipmentOrderManager interface. */
public interface IArgoEquipmentOrderManager {
}
