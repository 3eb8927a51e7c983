package com.talbero.argo.business.bento;

/** Stand-in for the host framework: EcBentoHelper. */
public class EcBentoHelper {
}
