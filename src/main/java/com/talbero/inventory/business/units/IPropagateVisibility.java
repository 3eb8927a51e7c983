package com.talbero.inventory.business.units;

/**
 * Hook point for propagating visibility fields.
 *
 */
public interface IPropagateVisibility {

    /**
     * Takes no arguments and returns nothing.
     */
    void propagate();
}
