/*
 * Keeps paired damage fields consistent while values are written into a table row's value object.
 * A damage type or component can arrive either as its display field or as its reference gkey, and
 * in both cases both fields are written, with the display field holding the id looked up from the
 * referenced entity. Custom flex fields that arrive as one map are split into separate dotted
 * fields. All lookups go through one helper that tolerates a null key.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoRefField;
import com.talbero.extension.model.DynamicExtensionConsts;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Map;

public class EquipmentDamageVHSharedUiTableManager extends BatchVHSharedUiTableManager {

    public void setDependentValuesInTableModel( final MetafieldId inMetafieldId, final Object inValue, final ValueObject inValues) {
        // A Long in DMGITEM_TYPE is taken as a type gkey: gkey 42 stores the looked-up id in
        // DMGITEM_TYPE and 42 in EQDMGTYP_GKEY. A value of any other type falls through to the
        // last branch and is stored unchanged; the component branch below works the same way.
        if (InventoryField.DMGITEM_TYPE.equals(inMetafieldId) && inValue instanceof Long) {
            inValues.setFieldValue(inMetafieldId, getDamageTypeId(inValue));
            inValues.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, inValue);
        } else if (ArgoRefField.EQDMGTYP_GKEY.equals(inMetafieldId)) {
            inValues.setFieldValue(InventoryField.DMGITEM_TYPE, getDamageTypeId(inValue));
            inValues.setFieldValue(inMetafieldId, inValue);
        } else if (InventoryField.DMGITEM_COMPONENT.equals(inMetafieldId) && inValue instanceof Long) {
            inValues.setFieldValue(inMetafieldId, getDamageTypeComponent(inValue));
            inValues.setFieldValue(ArgoRefField.EQCMP_GKEY, inValue);
        } else if (ArgoRefField.EQCMP_GKEY.equals(inMetafieldId)) {
            inValues.setFieldValue(InventoryField.DMGITEM_COMPONENT, getDamageTypeComponent(inValue));
            inValues.setFieldValue(inMetafieldId, inValue);
        } else if (DynamicExtensionConsts.CUSTOM_FLEX_FIELDS.equals(inMetafieldId)) {
            // A null map sets nothing, so earlier field values stay in place. Otherwise each entry
            // becomes a field named by the flex prefix, a dot and the entry key, and the map field
            // itself is then removed.
            if (inValue != null) {
                Map<MetafieldId, Object> customFields = ((Map<MetafieldId, Object>) inValue);
                for (Map.Entry<MetafieldId, Object> entry : customFields.entrySet()) {
                    inValues.setFieldValue(DynamicExtensionConsts.CUSTOM_FLEX_FIELDS + "." + entry.getKey(), entry.getValue());
                }
                inValues.unsetFieldValue(inMetafieldId);
            }
        } else {
            inValues.setFieldValue(inMetafieldId, inValue);
        }
    }

    private static Object getDamageTypeId(final Object inValue) {
       return getEntityFieldValue("EquipDamageType", inValue, ArgoRefField.EQDMGTYP_ID);
    }

    private static Object getDamageTypeComponent(final Object inValue) {
        return getEntityFieldValue("EqComponent", inValue, ArgoRefField.EQCMP_ID);
    }

    /**
     * Returns null without any lookup when no key is given.
     */
    private static Object getEntityFieldValue(final String inEntity, final Object inValue, final MetafieldId inFieldId) {
        Serializable primaryKey = ( Serializable ) inValue;
        Object id = (inValue == null) ? null : FrameworkPresentationUtils.getEntityFieldValue(inEntity, primaryKey, inFieldId);
        return id;
    }
}
