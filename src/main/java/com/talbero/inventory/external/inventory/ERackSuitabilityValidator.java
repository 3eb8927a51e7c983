/*
 * Single check that answers true or false for one UnitFacilityVisit, judged against a String-keyed
 * map of rack validation properties.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Map;

public interface ERackSuitabilityValidator {

    boolean validateRackSuitability(UnitFacilityVisit inUnitFacilityVisit, Map<String, Object> inRackValidationProperties);
}
