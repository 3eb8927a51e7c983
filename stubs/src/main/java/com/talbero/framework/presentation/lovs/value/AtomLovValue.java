package com.talbero.framework.presentation.lovs.value;

/** Stand-in for the host framework: TODO. */
public class AtomLovValue extends com.talbero.framework.presentation.lovs.value.AbstractLovValue {
}
