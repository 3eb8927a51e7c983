package com.talbero.inventory.business.units.visibility;

public class NotTheSameCarrierException extends RuntimeException {
}
