package com.talbero.inventory.business.units;

public class UnitFacilityVisit extends UnitFacilityVisitHbr {
}
