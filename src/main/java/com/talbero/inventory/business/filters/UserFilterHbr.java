/*
 * Holds the persistent state of a user filter and leaves behaviour to a subclass. It has a Long
 * gkey that getPrimaryKey returns, a Yard reference and two raw Lists, and each field has a getter
 * and setter that store and return the value as given.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Persistent fields of UserFilter; behaviour lives in the subclass.
 */
public abstract class UserFilterHbr extends HibernatingEntity implements Serializable {

    private Long userfilterGkey;
    private Yard userfilterYard;
    /**
     * The lists are kept by reference, not copied. Changes a caller makes through its own
     * reference show up in this entity.
     */
    private List userfilterTextFields;
    private List userfilterWtArray;

    public Serializable getPrimaryKey() {
        return getUserfilterGkey();
    }

    public Long getUserfilterGkey() {
        return userfilterGkey;
    }

    public void setUserfilterGkey(Long inValue) {
        userfilterGkey = inValue;
    }

    public Yard getUserfilterYard() {
        return userfilterYard;
    }

    public void setUserfilterYard(Yard inValue) {
        userfilterYard = inValue;
    }

    public List getUserfilterTextFields() {
        return userfilterTextFields;
    }

    public void setUserfilterTextFields(List inValue) {
        userfilterTextFields = inValue;
    }

    public List getUserfilterWtArray() {
        return userfilterWtArray;
    }

    public void setUserfilterWtArray(List inValue) {
        userfilterWtArray = inValue;
    }
}
