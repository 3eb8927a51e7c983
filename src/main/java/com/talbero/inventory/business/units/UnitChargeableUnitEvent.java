/*
 * Concrete entity class that adds nothing to its generated base.
 */
package com.talbero.inventory.business.units;

public class UnitChargeableUnitEvent extends UnitChargeableUnitEventHbr {

}
