package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: TODO. */
public interface ICloseListenerEnableController {
}
