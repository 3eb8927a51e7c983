/*
 * Rejects a unit facility visit whose unit has prevented event types; validateAll runs just that
 * hold check. The constructor stores the visit and its unit. validateHolds asks the
 * servicesManager bean for the unit's prevented event types and throws a UNIT_ON_HOLD violation,
 * carrying the unit's human-readable key, when that list is non-empty.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;

import org.apache.log4j.Logger;

public class OffhireOnhireValidator {

	public OffhireOnhireValidator(UnitFacilityVisit inUfv){
		super();
		init( inUfv );
	}

	protected void init(UnitFacilityVisit inUfv){
		// A null visit leaves both fields null, and validateHolds then never throws because of its
		// _unit check.
		if (inUfv != null) {
			_ufv = inUfv;
			_unit = _ufv.getUfvUnit();
		}
	}

	public void validateAll() throws BizViolation {
		validateHolds();
	}

	public void validateHolds() throws BizViolation {
		final ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		final List<IEventType> preventedEventTypes = srvcMgr.getPreventedEventTypes(_unit, null);
		if (_unit != null && !preventedEventTypes.isEmpty()) {
			LOGGER.error("Unit has prevented events associated..." + preventedEventTypes);
			throw BizViolation.create(InventoryPropertyKeys.UNIT_ON_HOLD, null, _unit.getHumanReadableKey());
		}
	}

	public UnitFacilityVisit getUfv() {
		return _ufv;
	}

	private UnitFacilityVisit _ufv;
	private Unit _unit;

	public static final String OFF_HIRE_ON_HIRE_VALIDATOR = "OFF_HIRE_ON_HIRE_VALIDATOR";

	private final static Logger LOGGER = Logger.getLogger(OffhireOnhireValidator.class);
}
