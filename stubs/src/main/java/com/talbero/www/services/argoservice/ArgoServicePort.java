package com.talbero.www.services.argoservice;

/** Stand-in for the host framework: TODO. */
public interface ArgoServicePort {
}
