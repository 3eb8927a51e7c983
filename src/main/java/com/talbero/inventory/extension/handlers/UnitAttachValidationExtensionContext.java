/*
 * Holds the unit, equipment, optional unit combo and two allow flags that
 * UnitAttachValidationHandler passes to the attach validator. All values are set once in the
 * constructor. The getters are protected, which in Java also grants access to classes in this
 * package, such as the handler.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitAttachValidationExtensionContext extends AbstractExtensionContext {

	private UnitCombo _unitCombo;
	private Unit _unit;
	private Equipment _equipment;
	private Boolean _isMultipleAllowed;
	private Boolean _isSwipeAllowed;

	public UnitAttachValidationExtensionContext(@NotNull UserContext inUserContext,
												@Nullable UnitCombo inUnitCombo,
												@NotNull Unit inUnit,
												@NotNull Equipment inEquipment,
												@NotNull Boolean inIsMultipleAllowed,
												@NotNull Boolean inIsSwipeAllowed) {

		super(inUserContext);
		// Only the unit combo may be null; the annotations on the other arguments state that they
		// are expected to be non-null.
		_unitCombo = inUnitCombo;
		_unit = inUnit;
		_equipment = inEquipment;
		_isMultipleAllowed = inIsMultipleAllowed;
		_isSwipeAllowed = inIsSwipeAllowed;
	}

	@Override
	public String getBriefDescription() {
		return "Context for Unit Attach Validation of " + _unit + " and " + _equipment;
	}

	@Nullable
	protected UnitCombo getUnitCombo() {
		return _unitCombo;
	}

	protected Unit getUnit() {
		return _unit;
	}

	protected Equipment getEquipment() {
		return _equipment;
	}

	protected Boolean getIsMultipleAllowed() {
		return _isMultipleAllowed;
	}

	protected Boolean getIsSwipeAllowed() {
		return _isSwipeAllowed;
	}
}
