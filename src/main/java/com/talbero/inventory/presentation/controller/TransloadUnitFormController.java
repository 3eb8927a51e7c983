/*
 * Drives the form for the unit transload event: the base event form is given the unit behind the
 * first selected facility visit, and submit sends one update on the visit through
 * invTransloadUnit. The event type is fixed before the base init runs, and after values are
 * assigned the auto-update widgets receive their preset values.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TransloadUnitFormController extends EventEffectFormController {

    @Override
    public boolean initForm() {
        // Set before delegating so the event type is in place while super.initForm runs.
        _eventTypeId = EventEnum.UNIT_TRANSLOAD.getId();
        return super.initForm();
    }

    /* 
     * The main purpose of overriding this method is because the _unitGkeys are to be populated differently. In this we 
     * find out the correspoding unit to the ufv passed in and add that to the _gkeys to be passed into base class.
     * */

    protected void setBaseEntityGkeys() {
        // Runs only while no keys are set; _gkeys is sized to the source list, and slot 0 receives
        // the unit of the first visit, whose freight kind is also read.
        if (_gkeys == null || _gkeys.length == 0) {
            List<Serializable> sourceList = (List<Serializable>) getAttribute("source");
            if (sourceList != null && !sourceList.isEmpty()) {
                _gkeys = new Serializable[sourceList.size()];
                Serializable ufvGkey = sourceList.isEmpty() ? null : sourceList.get(0);
                _unitGkey = (Serializable) FrameworkPresentationUtils.
                        getEntityFieldValue("UnitFacilityVisit", ufvGkey, 
                                            UnitField.UFV_UNIT_GKEY);
                _gkeys[0] = _unitGkey;
                _freightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, 
                                                                                   UnitField.UFV_FREIGHT_KIND);
            }
        }
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override
            @NotNull
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                List<ICarinaWidget> updateFieldWidgets =
                        ((EventEffectFormController)this.getFormController()).getUpdateFieldWidgets();
    
                // Update widget values are gathered by metafield id into the mutated-fields map,
                // which is set only when such widgets exist.
                if(updateFieldWidgets != null && !updateFieldWidgets.isEmpty()) {
                    Map updateFields = new HashMap();
                    for(ICarinaWidget widget : updateFieldWidgets) {
                        updateFields.put(widget.getMetafieldId(), widget.getValue());
                    }
    
                    inOutFieldChanges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);
                }
    
                // Flex fields are read from the incoming changes before the primary key and that
                // flex map are written back into them; a single CRUD operation on the visit then
                // goes to invTransloadUnit.
                Map eventFlexFields = ArgoUtils.getEventFlexFields(inOutFieldChanges);
                inOutFieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, inEntityGkey);
                inOutFieldChanges.setFieldChange(ServicesBizMetafield.EVENT_FLEX_FIELDS,
                                                 eventFlexFields);
                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                CrudOperation crud = new CrudOperation(null, 4, "UnitFacilityVisit", inOutFieldChanges,
                                                       new Serializable[]{inEntityGkey});
                request.addCrudOperation(crud);
                return CrudDelegate.executeBizRequest(request, "invTransloadUnit");
            }
        };
    }

    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Runs after the base assignment so preset values override what the base placed in those
        // widgets.
        if(_autoUpdateFieldWidgets != null && !_autoUpdateFieldWidgets.isEmpty()) {
            Iterator widgetIterator = _autoUpdateFieldWidgets.keySet().iterator();

            while(widgetIterator.hasNext()) {
                ICarinaWidget w = (ICarinaWidget)widgetIterator.next();

                w.setValue(_autoUpdateFieldWidgets.get(w));
            }
        }

    }

}
