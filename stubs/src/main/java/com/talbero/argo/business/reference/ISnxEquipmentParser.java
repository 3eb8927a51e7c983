package com.talbero.argo.business.reference;

/** Stand-in for the host framework: the ISnxEquipmentParser interface. */
public interface ISnxEquipmentParser {
}
