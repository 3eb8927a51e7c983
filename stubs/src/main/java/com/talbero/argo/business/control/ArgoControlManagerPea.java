package com.talbero.argo.business.control;

/** Stand-in for the host framework: ArgoControlManagerPea. */
public class ArgoControlManagerPea {
}
