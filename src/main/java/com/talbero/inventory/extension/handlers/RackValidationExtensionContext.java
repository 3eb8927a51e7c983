/*
 * Carries a unit facility visit and a map of rack validation properties to the rack suitability
 * extension. Both values are set once by a constructor and exposed through getters. The
 * two-argument constructor takes the user context from the current thread.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.ContextHelper;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter to Event Type RackSuitabilityValidation
 *
 */
public class RackValidationExtensionContext extends AbstractExtensionContext {

	private UnitFacilityVisit _unitFacilityVisit;
	private Map<String,Object> _rackValidationProperties;

	public RackValidationExtensionContext(@NotNull UserContext inUserContext, UnitFacilityVisit inUnitFacilityVisit, Map<String,Object> inRackValidationProperties) {
		super(inUserContext);
		_unitFacilityVisit = inUnitFacilityVisit;
		_rackValidationProperties = inRackValidationProperties;
	}

	public RackValidationExtensionContext(UnitFacilityVisit inUnitFacilityVisit, Map<String,Object> inInRackValidationProperties) {
		// Delegates to the full constructor with ContextHelper's thread user context, whose
		// parameter is marked @NotNull, so the calling thread is expected to have a user context
		// set.
		this(ContextHelper.getThreadUserContext(),inUnitFacilityVisit,inInRackValidationProperties);
	}

	public UnitFacilityVisit getUnitFacilityVisit(){
		return _unitFacilityVisit;
	}

	public Map<String, Object> getRackValidationProperties() {
		return _rackValidationProperties;
	}

	@Override
	public String getBriefDescription() {
		// String concatenation prints null when no visit was given.
		return "Context for Rack Suitability for : "+_unitFacilityVisit;  
	}
}
