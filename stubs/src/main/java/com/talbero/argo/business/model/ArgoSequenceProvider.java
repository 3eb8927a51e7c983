package com.talbero.argo.business.model;

/** Stand-in for the host framework: ArgoSequenceProvider. */
public class ArgoSequenceProvider {
}
