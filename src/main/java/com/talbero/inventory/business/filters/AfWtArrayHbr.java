package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Abstract persistent base for one weight row: a field name with a lower and an upper limit. All
 * three properties are stored exactly as passed.
 */
public abstract class AfWtArrayHbr extends HibernatingEntity implements Serializable {
    /**
     * Names the weight field that the two limits go with.
     */
    private String                  afwtarrayWeightField;

    /**
     * Limits are boxed Longs, so null is a storable value. No default replaces it.
     */
    private Long                  afwtarrayWeightLower;

    private Long                  afwtarrayWeightUpper;

    /**
     * @return the afwtarrayWeightField
     */
    public String getAfwtarrayWeightField() {
        return afwtarrayWeightField;
    }

    /**
     * @param inAfwtarrayWeightField the afwtarrayWeightField to set
     */
    public void setAfwtarrayWeightField(String inAfwtarrayWeightField) {
        afwtarrayWeightField = inAfwtarrayWeightField;
    }

    /**
     * @return the afwtarrayWeightLower
     */
    public Long getAfwtarrayWeightLower() {
        return afwtarrayWeightLower;
    }

    /**
     * @param inAfwtarrayWeightLower the afwtarrayWeightLower to set
     */
    public void setAfwtarrayWeightLower(Long inAfwtarrayWeightLower) {
        afwtarrayWeightLower = inAfwtarrayWeightLower;
    }

    /**
     * @return the afwtarrayWeightUpper
     */
    public Long getAfwtarrayWeightUpper() {
        return afwtarrayWeightUpper;
    }

    /**
     * @param inAfwtarrayWeightUpper the afwtarrayWeightUpper to set
     */
    public void setAfwtarrayWeightUpper(Long inAfwtarrayWeightUpper) {
        afwtarrayWeightUpper = inAfwtarrayWeightUpper;
    }

}
