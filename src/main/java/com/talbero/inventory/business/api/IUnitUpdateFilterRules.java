package com.talbero.inventory.business.api;

/**
 * Rules that let callers skip selected unit field updates.
 */
public interface IUnitUpdateFilterRules {
// --------------------------- CONSTANTS ---------------------------

    static final String BEAN_ID = "unitUpdateFilter";

// --------------------- Interface methods ---------------------

    /**
     * Ignore the Unit's routing field update
     *
     * @return boolean indicating whether the Unit update is ignored
     */
    boolean ignoreRoutingUpdate();
}
