/*
 * Holds the stored state of an empty selection filter: a gkey that getPrimaryKey reads through its
 * getter, a Yard reference, and two raw lists for text fields and a weight array. Each setter
 * stores its argument unchanged and each getter returns the stored reference, so callers share the
 * lists rather than receiving copies.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Persistent fields of EmptySelectionFilter; behaviour lives in the subclass.
 */
public abstract class EmptySelectionFilterHbr extends HibernatingEntity implements Serializable {

    private Long emptyselectionfilterGkey;
    private Yard emptyselectionfilterYard;
    private List emptyselectionfilterTextFields;
    private List emptyselectionfilterWtArray;

    /**
     * Returns null until setEmptyselectionfilterGkey is called, since the field starts null.
     */
    public Serializable getPrimaryKey() {
        return getEmptyselectionfilterGkey();
    }

    public Long getEmptyselectionfilterGkey() {
        return emptyselectionfilterGkey;
    }

    public void setEmptyselectionfilterGkey(Long inValue) {
        emptyselectionfilterGkey = inValue;
    }

    public Yard getEmptyselectionfilterYard() {
        return emptyselectionfilterYard;
    }

    public void setEmptyselectionfilterYard(Yard inValue) {
        emptyselectionfilterYard = inValue;
    }

    public List getEmptyselectionfilterTextFields() {
        return emptyselectionfilterTextFields;
    }

    public void setEmptyselectionfilterTextFields(List inValue) {
        emptyselectionfilterTextFields = inValue;
    }

    public List getEmptyselectionfilterWtArray() {
        return emptyselectionfilterWtArray;
    }

    public void setEmptyselectionfilterWtArray(List inValue) {
        emptyselectionfilterWtArray = inValue;
    }
}
