package com.talbero.argo.business.model;

/** Stand-in for the host framework: CarrierVisitPositionAware. */
public class CarrierVisitPositionAware {
}
