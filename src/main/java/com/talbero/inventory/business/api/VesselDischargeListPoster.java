package com.talbero.inventory.business.api;

/**
 * Posts vessel discharge lists.
 */
public interface VesselDischargeListPoster {
}
