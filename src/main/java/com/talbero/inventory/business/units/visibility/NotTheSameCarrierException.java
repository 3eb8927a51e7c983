package com.talbero.inventory.business.units.visibility;

/**
 * Thrown when a visit is linked to a visit of another carrier.
 */
public class NotTheSameCarrierException extends RuntimeException {
}
