package com.talbero.framework.presentation.lovs.list;

/** Stand-in for the host framework: TODO. */
public class AtomizedEnumSubsetLov extends com.talbero.framework.presentation.lovs.list.AtomizedEnumLov {
}
