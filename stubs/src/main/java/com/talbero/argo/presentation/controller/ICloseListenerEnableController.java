package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the close listener enable controller (declared; its members are still to be written). */
public interface ICloseListenerEnableController {
}
