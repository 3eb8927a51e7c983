package com.talbero.framework.presentation.lovs.value;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractLovValue implements com.talbero.framework.presentation.lovs.LovValue {
}
