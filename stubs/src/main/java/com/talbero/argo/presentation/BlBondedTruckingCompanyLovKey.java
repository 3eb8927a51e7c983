package com.talbero.argo.presentation;

/** Stand-in for the host framework: TODO. */
public class BlBondedTruckingCompanyLovKey implements com.talbero.framework.presentation.lovs.key.LovKey {
}
