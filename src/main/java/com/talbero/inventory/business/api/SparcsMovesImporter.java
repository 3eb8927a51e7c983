/*
 * Declares only a BEAN_ID constant for the Sparcs moves importer.
 */
package com.talbero.inventory.business.api;

public interface SparcsMovesImporter {
    public static final String BEAN_ID = "sparcsMovesImporter";
}
