package com.talbero.argo.zk.controller;

/** Stand-in for the host framework: the argo default table controller (declared; its members are still to be written). */
public class ArgoDefaultTableController {
}
