/*
 * Holds a placard's stored fields with plain accessors: a generic key, the placard text, a further
 * explanation and a minimum weight in kilograms. getPrimaryKey reports the generic key.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of Placard; behaviour lives in the subclass.
 */
public abstract class PlacardHbr extends HibernatingEntity implements Serializable {

    private Long placardGkey;
    private String placardText;
    private String placardFurtherExplanation;
    /**
     * Boxed, so it can be null, which createPlacard passes through unchanged.
     */
    private Double placardMinWtKg;

    /**
     * Returns the generic key, which stays null until setPlacardGkey has been called.
     */
    public Serializable getPrimaryKey() {
        return getPlacardGkey();
    }

    public Long getPlacardGkey() {
        return placardGkey;
    }

    public void setPlacardGkey(Long inValue) {
        placardGkey = inValue;
    }

    public String getPlacardText() {
        return placardText;
    }

    public void setPlacardText(String inValue) {
        placardText = inValue;
    }

    public String getPlacardFurtherExplanation() {
        return placardFurtherExplanation;
    }

    public void setPlacardFurtherExplanation(String inValue) {
        placardFurtherExplanation = inValue;
    }

    public Double getPlacardMinWtKg() {
        return placardMinWtKg;
    }

    public void setPlacardMinWtKg(Double inValue) {
        placardMinWtKg = inValue;
    }
}
