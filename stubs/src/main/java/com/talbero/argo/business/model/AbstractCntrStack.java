package com.talbero.argo.business.model;

/** Stand-in for the host framework: AbstractCntrStack. */
public abstract class AbstractCntrStack {
}
