/*
 * Builds the archived unit transit form at configure time. The visit's transit state decides which
 * carrier visit and time fields are added; each field is resolved to its name on the archived
 * visit entity and added as view-only. After values are assigned, the restow type widget is hidden
 * unless the unit category is through. The fetch list is built from the model's field usages, so
 * it includes the fields added in configure.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

public class ArchiveUnitTransitFormController extends ArchiveUnitBaseFormController {

    /*
         Add the fields which are relevant for the current Unit transit state.
          */
    @Override
    protected void configure() {
        super.configure();
        // Advised and inbound show the declared inbound and intended outbound carriers. Loaded
        // shows the actual outbound carrier with time in and loading time, and departed shows it
        // with time in and time out. Retired shows the actual inbound carrier with in, complete
        // and out times. Any other state, including null, shows the intended outbound carrier and
        // time in.
        UfvTransitStateEnum transitState = getTransitState();
        if (UfvTransitStateEnum.S10_ADVISED.equals(transitState)
                || UfvTransitStateEnum.S20_INBOUND.equals(transitState)) {
            resolveAndAddField(ArchiveUnitField.AR_UNIT_DECLARED_IB_CV_ID);
            resolveAndAddField(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);
        } else if (UfvTransitStateEnum.S60_LOADED.equals(transitState)) {
            resolveAndAddField(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_IN);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_OF_LOADING);
        } else if (UfvTransitStateEnum.S70_DEPARTED.equals(transitState)) {
            resolveAndAddField(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_IN);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_OUT);
        } else if (UfvTransitStateEnum.S99_RETIRED.equals(transitState)) {
            resolveAndAddField( InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_ID);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_IN);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_COMPLETE);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_OUT);
        } else {
            resolveAndAddField(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);
            resolveAndAddField(ArchiveUnitField.AR_UFV_TIME_IN);
        }
    }

    /**
     * Support method to translate a base field name into a field name acceptable by this form and add it
     * to the form as a view-only field.
     *
     * @param inField input field
     */
    private void resolveAndAddField(MetafieldId inField) {
        // A field with no qualified name for the archived visit is skipped rather than added.
        MetafieldId qualifiedField = resolveField(inField);
        if (qualifiedField != null) {
            getModel().addFieldUsage(new FormFieldItem(qualifiedField, PresentationContextUtils.getRequestContext().getIMetafieldDictionary(),
                    DisplayMode.VIEW_ONLY));
        }
    }

    /**
     * support method try to resolve a field name qualified for the ArchiveUnitFacilityVisit entity.
     * @param inField base field
     * @return resolved field name
     */
    private static MetafieldId resolveField(MetafieldId inField) {
        // Delegates to the archived unit field mapping to qualify the field for the visit entity.
        return ArchiveUnitField.getQualifiedField(inField, "ArchiveUnitFacilityVisit");
    }

 /*
        Gets the Unit Transit State
         */

    private UfvTransitStateEnum getTransitState() {
        return (UfvTransitStateEnum)
                FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit",getArchiveUfvGkey(),
                        InventoryArchiveField.AR_UFV_TRANSIT_STATE) ;
    }

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Reads the category from its form widget after values are assigned. A null category is
        // not through, so restow type is hidden in that case too.
        UnitCategoryEnum category = (UnitCategoryEnum) getFormWidget(resolveField(InventoryArchiveField.AR_UNIT_CATEGORY)).getValue();
        if (!UnitCategoryEnum.THROUGH.equals(category)) {
            getFormWidget(InventoryArchiveField.AR_UFV_RESTOW_TYPE).setVisible(false);
        }
    }

    @Override
    public MetafieldIdList getMetafieldsToFetch() {
        // Replaces the inherited fetch list with exactly the model's field usages. Every field on
        // the form, including those added in configure, is fetched, and nothing else is.
        MetafieldIdList fields = new MetafieldIdList();
        for (FieldUsage fieldUsage : getModel().getFieldUsages()) {
            fields.add(fieldUsage.getMetafieldId());
        }
        return fields;
    }
}
