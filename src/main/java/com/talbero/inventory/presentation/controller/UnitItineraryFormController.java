/*
 * Supplies a unit-visit form with its unit's itinerary value and with the unit facility visit
 * field ids that the itinerary-aware interface asks for. initForm must run first, because it loads
 * the value that getItineraryVaa returns.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.api.IUnitItineraryAwareController;

import java.io.Serializable;

public class UnitItineraryFormController extends FormController implements IUnitItineraryAwareController {

    private Object _itineraryVaa;

    @Override
    public boolean initForm() {
    	// The first primary key is read as a UnitFacilityVisit gkey. With a null or empty key
    	// array, unitGkey stays null and no lookup is made.
    	Serializable unitGkey = getPrimaryKeys() != null && getPrimaryKeys().length > 0 ? (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getPrimaryKeys()[0], UnitField.UFV_UNIT_GKEY) : null;
    	if (unitGkey != null)
    	{
			// The itinerary value is read from the Unit entity, not from the visit, using the unit
			// gkey found above.
			_itineraryVaa = FrameworkPresentationUtils.getEntityFieldValue("Unit", unitGkey, InventoryBizMetafield.UNIT_ITINERARY_VAA);
    	}    	
    	// Short-circuit evaluation means that when no itinerary was found, super.initForm() is
    	// never called and the form reports false.
    	return _itineraryVaa != null && super.initForm();
    }

    @Override
    public Object getItineraryVaa() {
        return _itineraryVaa;
    }

	@Override
	public MetafieldId getVisitStateField() {
		return UnitField.UFV_VISIT_STATE;
	}

	@Override
	public MetafieldId getFacilityIdField() {
		return UnitField.UFV_FACILITY_ID;
	}

	@Override
	public MetafieldId getFacilityPlaceField() {
		return UnitField.UFV_FACILITY_PLACE;
	}

	@Override
	public MetafieldId getTimeOutField() {
		return UnitField.UFV_TIME_OUT;
	}

	@Override
	public MetafieldId getTimeInField() {
		return UnitField.UFV_TIME_IN;
	}

}
