package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IEquipStateManager interface. */
public interface IEquipStateManager {
}
