package com.talbero.framework.presentation.lovs.factory;

/** Stand-in for the host framework: TODO. */
public class ParentDependentLovKey implements com.talbero.framework.presentation.lovs.key.LovKey {
}
