package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the equipment id listener (declared; its members are still to be written). */
public class EquipmentIdListener {
}
