package com.talbero.argo.presentation.ui.event.listener;

/** Stand-in for the host framework: TODO. */
public class EquipmentIdListener {
}
