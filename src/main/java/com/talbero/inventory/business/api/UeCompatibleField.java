/*
 * Converts a metafield id written in a "ue" form into the matching "unit" form, then reads or
 * writes that field on a Unit. The constructor resolves the target field once and sets two flags.
 * setFieldValue and getFieldValue use only that stored state. When the qualifying id equals
 * "unitCarriageUe", both accessors are redirected to the unit's carriage unit.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.business.units.Unit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UeCompatibleField {

    public UeCompatibleField(MetafieldId inMetaFieldId) {
        _unitField = inMetaFieldId;
        // For qualifiers in the deprecated list, the target comes from the id with its left-most
        // node excluded. If that is null, the original id is kept but is still flagged as a ue
        // field.
        if (DEPRECATED_FIELDS.contains(inMetaFieldId.getQualifyingMetafieldId())) {
            if (inMetaFieldId.getMfidExcludeLeftMostNode() != null) {
                String fieldId = inMetaFieldId.getMfidExcludeLeftMostNode().toString();
                if (fieldId.startsWith(UE_PREFIX)) {
                    // Drops the two-letter prefix, so "ueFoo" becomes "unitFoo".
                    fieldId = UNIT_PREFIX + fieldId.substring(2);
                }
                _unitField = MetafieldIdFactory.valueOf(fieldId);
            }
            if (inMetaFieldId.getQualifyingMetafieldId() != null && UNIT_CARRIAGE_PREFIX.equals(inMetaFieldId.getQualifyingMetafieldId().toString())) {
                _isChsField = true;
            }
            _isUeField = true;
        } else if (inMetaFieldId.getFieldId().startsWith(UE_PREFIX)) {
            _unitField = MetafieldIdFactory.valueOf(UNIT_PREFIX + inMetaFieldId.getFieldId().substring(2));
            _isUeField = true;
        } else {
            // If the field id itself has no "ue" prefix, a qualifier starting with "ue" supplies
            // the renamed field instead.
            if (inMetaFieldId.getQualifyingMetafieldId() != null && inMetaFieldId.getQualifyingMetafieldId().toString().startsWith(UE_PREFIX)) {
                _unitField = MetafieldIdFactory.valueOf(UNIT_PREFIX + inMetaFieldId.getQualifyingMetafieldId().toString().substring(2));
                _isUeField = true;
            } else {
                _isUeField = false;
            }
        }
    }

    public boolean isUeField() {
        return _isUeField;
    }


    public void setFieldValue(Unit inUnit, Object inFieldValue) {
        // When there is no carriage unit, the write falls back to the unit itself, whereas
        // getFieldValue returns null in that case.
        if (_isChsField && inUnit.getCarriageUnit() != null) {
            inUnit.getCarriageUnit().setFieldValue(_unitField, inFieldValue);
        } else {
            inUnit.setFieldValue(_unitField, inFieldValue);
        }
    }

    @Nullable
    public Object getFieldValue(Unit inUnit) {
        if (_isChsField) {
            return inUnit.getCarriageUnit() == null ? null : inUnit.getCarriageUnit().getFieldValue(_unitField);
        } else {
            return inUnit.getFieldValue(_unitField);
        }
    }

    private boolean _isUeField;
    private boolean _isChsField;
    private MetafieldId _unitField;

    private static final String UE_PREFIX = "ue";
    private static final String UNIT_PREFIX = "unit";
    private static final String UNIT_CARRIAGE_PREFIX = "unitCarriageUe";

    /**
     * Entries are matched with List.contains, so lookups depend on MetafieldId equality.
     */
    private static final List<MetafieldId> DEPRECATED_FIELDS = new ArrayList<MetafieldId>();

    static {
        DEPRECATED_FIELDS.add(MetafieldIdFactory.valueOf("unitPrimaryUe"));
        DEPRECATED_FIELDS.add(MetafieldIdFactory.valueOf("unitCarriageUe"));
        DEPRECATED_FIELDS.add(MetafieldIdFactory.valueOf("ueUnit"));

    }

}
