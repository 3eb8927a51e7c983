package com.talbero.inventory.business.units;

public class UnitYardVisit extends UnitYardVisitHbr {
}
