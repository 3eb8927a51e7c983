/*
 * Submits a unit strip event for the selected unit visit. It reuses the event-effect form flow but
 * fixes the event type and routes the save through the "invStripUnit" request. initForm sets the
 * event type before the base form initialises, and setBaseEntityGkeys takes the unit key and
 * freight kind from the first selected visit. On submit, the values of the update widgets and the
 * event flex fields are added to the field changes, and everything is sent as one CRUD operation
 * on "UnitFacilityVisit". afterValuesAssigned then writes the automatic update values over
 * whatever the base class loaded into those widgets.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Strip Unit Form Controller
 *
 * Extension of Event Effect Form Controller, setting the current event type to unit strip and submitting the
 * changes, including event flex fields, through invStripUnit.
 */
public class StripUnitFormController extends EventEffectFormController {

    @Override
    public boolean initForm() {
        
        // The event type is set before super.initForm() so that the base class initialises the
        // form for a unit strip event.
        _eventTypeId = EventEnum.UNIT_STRIP.getId();
        return super.initForm();
    }

    @Override
    protected void setBaseEntityGkeys() {
        // Keys already set are kept; the "source" attribute is read only when there are none.
        if (_gkeys == null || _gkeys.length == 0) {
            List<Serializable> sourceList = (List<Serializable>) getAttribute("source");
            if (sourceList != null && !sourceList.isEmpty()) {
                // The array has one slot for each selected visit, but only slot 0 is filled, with
                // the first visit's unit key; for example, three selected visits give [unitGkey,
                // null, null].
                _gkeys = new Serializable[sourceList.size()];
                Serializable ufvGkey = (sourceList != null && !sourceList.isEmpty()) ? sourceList.get(0) : null;
                _unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
                        ufvGkey, UnitField.UFV_UNIT_GKEY);
                _gkeys[0] = _unitGkey;
                // The freight kind is also taken from the first visit only.
                _freightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
                        ufvGkey, UnitField.UFV_FREIGHT_KIND);
            }
        }
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {

        SubmitFormCommand submitCommand = new SubmitFormCommand(this, createSubmitFormListener()) {

            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The update widgets come from the owning EventEffectFormController, and their
                // current values are collected by metafield id.
                List<ICarinaWidget> updateFieldWidgets = ((EventEffectFormController)getFormController()).
                        getUpdateFieldWidgets();

                // The mutated-fields change is set only when there is at least one update widget;
                // otherwise no such entry is added.
                if (updateFieldWidgets != null && !updateFieldWidgets.isEmpty()) {
                    Map<MetafieldId, Object> updateFields = new HashMap<MetafieldId, Object>();
                    for (ICarinaWidget widget : updateFieldWidgets) {
                        updateFields.put(widget.getMetafieldId(), widget.getValue());
                    }
                    inOutFieldChanges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);
                }

                // Flex fields are extracted before the primary key and flex-field map are added,
                // so the extraction sees only the form's own changes.
                Map eventFlexFields = ArgoUtils.getEventFlexFields(inOutFieldChanges);
                inOutFieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, inEntityGkey);
                inOutFieldChanges.setFieldChange(ServicesBizMetafield.EVENT_FLEX_FIELDS, eventFlexFields);

                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                // The entity gkey is both stored as the PRIMARY_KEY change and passed as the
                // single target key of the operation.
                CrudOperation crud = new CrudOperation(null,
                                                       4,
                                                       "UnitFacilityVisit",
                                                       inOutFieldChanges,
                                                       new Serializable[]{inEntityGkey});
                request.addCrudOperation(crud);
                // The request is run under the "invStripUnit" name rather than a generic update.
                return CrudDelegate.executeBizRequest(request, "invStripUnit");
            }
        };
        return submitCommand;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // This runs after super.afterValuesAssigned(), so each widget in the map ends up holding
        // the map's value rather than the one the base class assigned.
        if (_autoUpdateFieldWidgets != null && !_autoUpdateFieldWidgets.isEmpty()) {
            for (ICarinaWidget w : _autoUpdateFieldWidgets.keySet()) {
                w.setValue(_autoUpdateFieldWidgets.get(w));
            }
        }
    }
}
