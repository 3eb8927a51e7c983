package com.talbero.inventory.business.api;

/**
 * Posts vessel load lists.
 */
public interface VesselLoadListPoster {
}
