/*
 * Abstract extension callback with one empty hook that accepts a map and leaves it untouched
 * unless overridden.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;

import java.util.Map;

@SuppressWarnings("unused")
public abstract class AbstractStorageCalculation extends AbstractExtensionCallback implements EStorageCalculation {

    @Override
    public void beforeUnitStorageCalculationExtension(Map inMap) {

    }
}
