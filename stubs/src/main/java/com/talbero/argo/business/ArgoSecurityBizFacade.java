package com.talbero.argo.business;

/** Stand-in for the host framework: ArgoSecurityBizFacade. */
public class ArgoSecurityBizFacade {
}
