/*
 * Sets up the unit form of an import delivery order so that entering an equipment id fills in the
 * equipment type. configure attaches an EquipmentIdListener to the full equipment id widget. Its
 * populateAdditionalFields callback copies the equipment type from the looked-up equipment values.
 * The class also holds a builder for a Unit query and a helper that installs that query as the
 * list behind the equipment type widget.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;

public class ImportDeliveryOrderUfvFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        ICarinaWidget lineWidget = getFormWidget(InventoryField.IDO_LINE);
        Serializable lineGkey = lineWidget == null ? null : (Serializable) lineWidget.getValue();
        ICarinaWidget unitIdWidget = getFormWidget(UnitField.UFV_PRIMARY_EQ_ID_FULL);
        // The unit id widget is used without a null check, so the form must define it. The
        // listener is created with true for both constructor arguments.
        unitIdWidget.addFormValueListener(new EquipmentIdListener(true, true) {
            public void populateAdditionalFields(ValueHolder inEquipmentValues) {
                // The equipment type widget must also exist. It receives the EQ_EQUIP_TYPE value
                // from the equipment values passed in.
                ICarinaWidget eqTypeWidget = getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
                eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
            }
        });

    }

    /**
     * Replaces the list behind the equipment type widget with a query-based LOV key built from the
     * Unit query for the given line, and sets its extra entry to EXTRA_ENTRY_NONE. The widget must
     * be a LOV widget for this cast to succeed.
     */
    private void populateEquipment(Serializable inLineGkey) {
        ICarinaLovWidget equipWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
        RequestContext context = PresentationContextUtils.getRequestContext();
        DomainQuery dq = getDqToPopulateUnitLov(context, inLineGkey);
        if (dq == null) {
            return;
        }
        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        equipWidget.setLovKey(lovKey);
        equipWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
    }

    /**
     * Builds the Unit query without running it. A row qualifies only if it belongs to the current
     * complex and the given line operator, has the IMPORT or TRANSSHIP category, and is in the
     * ACTIVE or ADVISED visit state. The only field selected is the full equipment id, and results
     * are sorted on it in ascending order.
     */
    private static DomainQuery getDqToPopulateUnitLov(RequestContext inContext, Serializable inLineGkey) {
        // Populate Equipment Id list based on the line and active/advised import/transship units.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit");
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getComplexKey(inContext)));
        // The line gkey is passed to the predicate as it is, including when it is null.
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_LINE_OPERATOR, inLineGkey));
        dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY, new Object[]{UnitCategoryEnum.IMPORT, UnitCategoryEnum.TRANSSHIP}));
        dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, new Object[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED}));
        dq.addDqField(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
        dq.addDqOrdering(Ordering.asc(UnitField.UNIT_PRIMARY_EQ_ID_FULL));
        return dq;
    }
}
