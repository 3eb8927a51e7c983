/*
 * Holds a rule table key and a count of free days, built either directly or from a FieldValue
 * array. The charge type decides which key field is read: STORAGE accepts either the storage or
 * the power rule key, POWER only the power key, and LINE_STORAGE only the line storage key. Free
 * days come from the same field for every type.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.FieldValue;
import com.talbero.inventory.InventoryBizMetafield;

public class UnitStorageCalculationRule {
    private Long _ruleGkey;
    private int _freeDays;
    static final String STORAGE = "STORAGE";
    static final String POWER = "POWER";
    static final String LINE_STORAGE = "LINE_STORAGE";

    public UnitStorageCalculationRule(int inFreeDays, Long inRuleGkey) {
        _freeDays = inFreeDays;
        _ruleGkey = inRuleGkey;
    }

    /**
     * An unknown charge type matches no branch, leaving the key null and free days 0. When several
     * matching fields are present, the last one in the array wins.
     */
    public UnitStorageCalculationRule(FieldValue[] inFieldValues, String inChargeFor) {
        for (int i = 0; i < inFieldValues.length; i++) {
            FieldValue fv = inFieldValues[i];
            if (inChargeFor.equals(STORAGE)) {
                if (InventoryBizMetafield.STORAGE_RULE_TABLE_KEY.equals(fv.getFieldId())
                        || InventoryBizMetafield.POWER_RULE_TABLE_KEY.equals(fv.getFieldId())) {
                    if (fv.getValue() != null) {
                        // The key is parsed from the value's text, so a non-numeric value throws
                        // NumberFormatException.
                        _ruleGkey = new Long(fv.getValue().toString());
                    }
                } else if ( InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE.equals(fv.getFieldId())) {
                    // A free-days value of any type other than Long is ignored and the earlier
                    // count stays.
                    if (fv.getValue() instanceof Long) {
                        _freeDays = ((Long) fv.getValue()).intValue();
                        // Negative counts are clamped, so -3 becomes 0.
                        if (_freeDays < 0) {
                            _freeDays = 0;
                        }
                    }
                }
            } else if (inChargeFor.equals(POWER)) {
                if (InventoryBizMetafield.POWER_RULE_TABLE_KEY.equals(fv.getFieldId())) {
                    if (fv.getValue() != null) {
                        _ruleGkey = new Long(fv.getValue().toString());
                    }
                } else if (InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE.equals(fv.getFieldId())) {
                    if (fv.getValue() instanceof Long) {
                        _freeDays = ((Long) fv.getValue()).intValue();
                        if (_freeDays < 0) {
                            _freeDays = 0;
                        }
                    }
                }

            } else if (inChargeFor.equals(LINE_STORAGE)) {
                if (InventoryBizMetafield.LINE_STORAGE_RULE_TABLE_KEY.equals(fv.getFieldId())) {
                    if (fv.getValue() != null) {
                        _ruleGkey = new Long(fv.getValue().toString());
                    }
                } else if (InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE.equals(fv.getFieldId())) {
                    if (fv.getValue() instanceof Long) {
                        _freeDays = ((Long) fv.getValue()).intValue();
                        if (_freeDays < 0) {
                            _freeDays = 0;
                        }
                    }
                }
            }
        }

    }

    public Long getStorageRuleTableKey() {
        return _ruleGkey;
    }

    public int getFreeDays() {
        return _freeDays;
    }

}
