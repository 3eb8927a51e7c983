package com.talbero.argo.presentation;

/** Stand-in for the host framework: TODO. */
public class CustomValuesLovKey implements com.talbero.framework.presentation.lovs.key.LovKey {
}
