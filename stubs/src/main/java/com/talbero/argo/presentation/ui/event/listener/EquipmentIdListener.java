package com.talbero.argo.presentation.ui.event.listener;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

/**
 * Stand-in for the host framework: listens to an equipment id widget; when asked to, it reads the
 * equipment of the entered id (type, tare weight) from the stand-in store and passes its values to
 * populateAdditionalFields. Check digits are not verified here.
 */
public class EquipmentIdListener extends AbstractCarinaFormValueListener {
    private final boolean _populateAdditionalFields;

    public EquipmentIdListener() {
        this(false, false);
    }

    public EquipmentIdListener(boolean inPopulateAdditionalFields, boolean inVerifyCheckDigit) {
        _populateAdditionalFields = inPopulateAdditionalFields;
    }

    protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        ValueHolder values = findEquipmentValues(inEvent.getNewValue());
        if (_populateAdditionalFields && values != null) {
            populateAdditionalFields(values);
        }
    }

    /** The type and tare weight of the equipment of that id, or null when there is none. */
    public static ValueHolder findEquipmentValues(Object inEquipmentId) {
        if (inEquipmentId == null) {
            return null;
        }
        Serializable key = FrameworkPresentationUtils.getEntityPrimaryKey("Equipment", String.valueOf(inEquipmentId).trim().toUpperCase(),
                ArgoRefField.EQ_ID_FULL);
        return key == null ? null : FrameworkPresentationUtils.getEntityFieldValues("Equipment", key,
                new MetafieldIdList(ArgoRefField.EQ_EQUIP_TYPE, ArgoRefField.EQ_TARE_WEIGHT_KG), false);
    }

    protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
    }
}
