/*
 * Supplies itinerary data for an archived unit visit form. initForm reads the unit gkey from the
 * visit of the first primary key and then reads that unit's itinerary. The remaining getters map
 * the itinerary-aware interface onto archived visit fields.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.presentation.api.IUnitItineraryAwareController;

import java.io.Serializable;

public class ArchiveUnitItineraryFormController extends FormController implements IUnitItineraryAwareController {

    private Object _itineraryVaa;

    public boolean initForm() {
        // With no primary keys, or a visit without a unit, the itinerary stays null.
        Serializable unitGkey = getPrimaryKeys() != null && getPrimaryKeys().length > 0 ? (Serializable)
                FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", getPrimaryKeys()[0],
                        ArchiveUnitField.AR_UFV_UNIT_GKEY) : null;
        if (unitGkey != null) {
            _itineraryVaa = FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnit", unitGkey,
                    InventoryBizMetafield.AR_UNIT_ITINERARY_VAA);
        }
        // Without an itinerary the form reports failure, and short-circuit evaluation skips the
        // base initialisation.
        return _itineraryVaa != null && super.initForm();
    }

    public Object getItineraryVaa() {
        return _itineraryVaa;
    }

    public MetafieldId getVisitStateField() {
        return ArchiveUnitField.AR_UFV_VISIT_STATE;
    }

    public MetafieldId getFacilityIdField() {
        return ArchiveUnitField.AR_UFV_FACILITY_ID;
    }

    public MetafieldId getFacilityPlaceField() {
        return ArchiveUnitField.AR_UFV_FACILITY_PLACE;
    }

    public MetafieldId getTimeOutField() {
        return ArchiveUnitField.AR_UFV_TIME_OUT;
    }

    public MetafieldId getTimeInField() {
        return ArchiveUnitField.AR_UFV_TIME_IN;
    }
}
