package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

/**
 * When implementing, put the attribute changes in apply() and decide in allowUpdate() whether a unit may be changed.
 *
 */
public interface IUnitUpdate {

	/**
	 * Makes the attribute changes on the unit, and throws BizViolation when a change fails.
	 */
	public void apply(Unit inUnit) throws BizViolation;

	/**
	 * Returns whether the update may be applied to the given unit.
	 */
	public boolean allowUpdate(Unit inUnit);

	/*
	* apply on all units when true
	*/
	public boolean applyOnAll(Unit inUnit);

}
