package com.talbero.argo.presentation.ui.event.listener;

/** Stand-in for the host framework: the equipment id listener (declared; its members are still to be written). */
public class EquipmentIdListener {
}
