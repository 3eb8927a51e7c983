package com.talbero.argo.business.bento;

/** Stand-in for the host framework: the IEcBentoHelper interface. */
public interface IEcBentoHelper {
}
