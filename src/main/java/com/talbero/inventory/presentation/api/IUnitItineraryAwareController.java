/*
 * Exposes an itinerary object and the MetafieldIds of the visit state, facility id, facility
 * place, time in and time out fields.
 */
package com.talbero.inventory.presentation.api;

import com.talbero.framework.metafields.MetafieldId;

public interface IUnitItineraryAwareController {

    Object getItineraryVaa();

    MetafieldId getVisitStateField();

    MetafieldId getFacilityIdField();

    MetafieldId getFacilityPlaceField();

    MetafieldId getTimeOutField();

    MetafieldId getTimeInField();
}
