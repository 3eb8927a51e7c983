package com.talbero.framework.presentation.lovs.list;

/** Stand-in for the host framework: TODO. */
public class DomainQueryLov extends com.talbero.framework.presentation.lovs.list.BasicLov {
}
