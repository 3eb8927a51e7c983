/*
 * Stores one weight field name with a lower and an upper Long limit, plus a gkey returned by
 * getPrimaryKey. Each accessor reads or writes one field without checks.
 */
package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * One weight range (field, lower and upper limit) of an autostow factor filter.
 */
public class AutostowFactorFilterWtArray extends HibernatingEntity implements IXpsTableFilterWeightArray, Serializable {

    private Long _gkey;
    private String _weightField;
    /**
     * Either limit may be null, and nothing here requires lower to be at most upper, so a pair
     * such as 30 and 10 is stored as given.
     */
    private Long _weightLower;
    private Long _weightUpper;

    public void setWeightArrayWeightField(String inWeightField) {
        _weightField = inWeightField;
    }

    public void setWeightArrayWeightUpper(Long inUpperLimit) {
        _weightUpper = inUpperLimit;
    }

    public void setWeightArrayWeightLower(Long inLowerLimit) {
        _weightLower = inLowerLimit;
    }

    public String getWeightArrayWeightField() {
        return _weightField;
    }

    public Long getWeightArrayWeightUpper() {
        return _weightUpper;
    }

    public Long getWeightArrayWeightLower() {
        return _weightLower;
    }

    public Serializable getPrimaryKey() {
        return _gkey;
    }

    public Long getWeightArrayGkey() {
        return _gkey;
    }

    /**
     * Not declared in IXpsTableFilterWeightArray, so only code that knows this class can set the
     * key.
     */
    public void setWeightArrayGkey(Long inGkey) {
        _gkey = inGkey;
    }
}
