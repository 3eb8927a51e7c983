/*
 * Validation contract with a no-argument holds check and a check that takes a parameter map.
 */
package com.talbero.inventory.external.inventory;

import java.util.Map;

public interface EOffhireOnhireValidation {

    void validateHolds();

    void validateAll(Map inParametersMap);
}
