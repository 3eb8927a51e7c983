/*
 * Builds the list of unit facility visit fields offered as predicate fields: a fixed set of
 * built-in unit fields followed by the custom fields enabled in the current user's scope.
 * Implementers supply only getScopedDictionaryProvider. getMetafieldDictionary pairs that provider
 * with the user context's scope coordinates, and getEnabledCustomedMetafields reads the enabled
 * custom fields for unit from the resulting dictionary. getScopedFlexfields then filters and
 * qualifies those fields before getPredicateFields appends them.
 */
package com.talbero.inventory.presentation.api;

import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.util.HashSet;
import java.util.Set;

public interface IUnitPredicateFieldHelper {

    /**
     * The built-in fields come first, in the fixed order listed here. The custom fields are added
     * last, so only the tail of the result varies with the caller's scope.
     */
    default MetafieldIdList getPredicateFields() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(UnitField.UFV_FACILITY);
        fields.add(UnitField.UFV_FACILITY_TERMINAL);
        fields.add(UnitField.UFV_CATEGORY);
        fields.add(UnitField.UFV_FREIGHT_KIND);
        fields.add(UnitField.UFV_PRIMARY_EQ_ISO_GROUP);
        fields.add(UnitField.UFV_PRIMARY_EQTYPE);
        fields.add(UnitField.UFV_PRIMARY_EQ_ARCHETYPE);
        fields.add(UnitField.UFV_PRIMARY_EQTYPE_HEIGHT);
        fields.add(UnitField.UFV_SPECIAL_STOW);
        fields.add(UnitField.UFV_SPECIAL_STOW2);
        fields.add(UnitField.UFV_SPECIAL_STOW3);
        fields.add(UnitField.UFV_AGENT1);
        fields.add(UnitField.UFV_IS_HAZARDOUS);
        fields.add(UnitField.UFV_GROUP);
        fields.add(UnitField.UFV_REQUIRES_POWER);
        fields.add(UnitField.UFV_POD_ID);
        fields.add(UnitField.UFV_ARRIVE_POS_LOC_TYPE);
        fields.add(UnitField.UFV_DEST);
        fields.add(UnitField.UFV_SHIPPER_BZU);
        fields.add(UnitField.UFV_CONSIGNEE_BZU);
        fields.add(InventoryBizMetafield.UFV_GOODS_SHIPPER_ID);
        fields.add(InventoryBizMetafield.UFV_GOODS_CONSIGNEE_ID);
        fields.add(UnitField.UFV_POL);
        fields.add(UnitField.UFV_ORIGIN);
        fields.add(UnitField.UFV_DRAY_STATUS);
        fields.add(InventoryBizMetafield.UFV_IS_POWER_CONNECTED);
        fields.add(UnitField.UFV_CMDTY);
        fields.add(UnitField.UFV_ACTUAL_IB_CARRIER_MODE);
        fields.add(UnitField.UFV_DECLARED_IB_MODE);
        fields.add(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
        fields.add(UnitField.UFV_ACTUAL_OB_CARRIER_MODE);
        fields.add(UnitField.UFV_TIME_IN);
        fields.add(UnitField.UFV_IB_DISCH_COMPLETE);
        fields.add(InventoryBizMetafield.UFV_IB_CV_DISCHARGE_COMPLETE_TIME_OF_DAY);
        fields.add(UnitField.UFV_UFV_ACTUAL_IB_OPERATOR);
        fields.add(UnitField.UFV_UFV_ACTUAL_OB_OPERATOR);
        fields.add(UnitField.UFV_IB_FIRST_FREE_DAY);
        fields.add(UnitField.UFV_PAID_THRU_DAY);
        fields.add(UnitField.UFV_POWER_PAID_THRU_DAY);
        fields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
        fields.add(UnitField.UFV_LINE_PAID_THRU_DAY);
        fields.add(UnitField.UFV_IS_OOG);
        fields.add(UnitField.UFV_IB_CVD_SERVICE);
        fields.add(UnitField.UFV_OB_CVD_SERVICE);
        fields.add(UnitField.UFV_INTENDED_CVD_SERVICE);
        fields.add(UnitField.UFV_TIME_OUT);
        fields.add(UnitField.UFV_TIME_OF_LOADING);
        fields.add(UnitField.UFV_TRANSIT_STATE);
        fields.add(UnitField.UFV_VISIT_STATE);
        fields.add(UnitField.UFV_EQ_CLASS);
        fields.add(UnitField.UFV_UNIT_EQ_ROLE);
        fields.add(UnitField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
        // This step reads the current user context through getMetafieldDictionary, so building the
        // list needs a user whose scope coordinates are available.
        fields.addAll(getScopedFlexfields());
        return fields;
    }

    /**
     * Keeps each enabled custom field whose importance is anything other than NOT_USED. A field
     * with null importance is also kept, because the test is a plain reference comparison.
     */
    default MetafieldIdList getScopedFlexfields() {
        MetafieldIdList customFieldList = new MetafieldIdList();
        final Set<Metafield> overriddenFields = getEnabledCustomedMetafields();
        overriddenFields.stream().filter(mf -> FieldImportanceEnum.NOT_USED != mf.getImportance()).forEach(mf -> {
            // The custom fields come from the unit dictionary, so each id is qualified with
            // UnitFacilityVisit before it joins the list.
            final MetafieldId qualifiedField = UnitField.getQualifiedField(mf.getMetafieldId(), "UnitFacilityVisit");
            customFieldList.add(qualifiedField);
        });

        return customFieldList;
    }

    /**
     * Copies the dictionary's result into a new HashSet that the caller may change. Its iteration
     * order, and therefore the order of custom fields in getPredicateFields, is not defined.
     */
    default Set<Metafield> getEnabledCustomedMetafields() {
        return new HashSet<>(getMetafieldDictionary().getEnabledCustomedMetafields("unit"));
    }

    /**
     * The only abstract method here; implementers return the provider that gives a metafield
     * dictionary for a given scope.
     */
    IMetafieldDictionaryScopedProvider getScopedDictionaryProvider();

    /**
     * The dictionary depends on the scope of the user in the current presentation context at the
     * moment of the call, so results can differ between users or scopes.
     */
    default IMetafieldDictionary getMetafieldDictionary() {
        final ScopeCoordinates scopeCoordinates = FrameworkPresentationUtils.getUserContext().getScopeCoordinate();
        return getScopedDictionaryProvider().getMetafieldDictionary(scopeCoordinates);
    }

}
