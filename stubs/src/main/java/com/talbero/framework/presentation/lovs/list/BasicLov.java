package com.talbero.framework.presentation.lovs.list;

/** Stand-in for the host framework: TODO. */
public class BasicLov implements com.talbero.framework.presentation.lovs.Lov {
}
