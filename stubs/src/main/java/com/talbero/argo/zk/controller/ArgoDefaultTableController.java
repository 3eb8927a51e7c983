package com.talbero.argo.zk.controller;

/** Stand-in for the host framework: TODO. */
public class ArgoDefaultTableController {
}
