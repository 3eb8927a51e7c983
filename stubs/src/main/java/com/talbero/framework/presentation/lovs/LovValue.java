package com.talbero.framework.presentation.lovs;

/** Stand-in for the host framework: one entry of a list of values. */
public interface LovValue {
    Object getValue();

    String getSortString();
}
