package com.talbero.framework.presentation.lovs.list;

/** Stand-in for the host framework: TODO. */
public class FreeTextLov extends com.talbero.framework.presentation.lovs.list.BasicLov {
}
