package com.talbero.framework.presentation.lovs.list;

/** Stand-in for the host framework: TODO. */
public class ObsoleteFilteredDomainQueryLov extends com.talbero.framework.presentation.lovs.list.DomainQueryLov {
}
