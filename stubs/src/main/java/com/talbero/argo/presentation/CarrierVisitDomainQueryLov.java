package com.talbero.argo.presentation;

/** Stand-in for the host framework: TODO. */
public class CarrierVisitDomainQueryLov extends com.talbero.framework.presentation.lovs.list.DomainQueryLov {
}
