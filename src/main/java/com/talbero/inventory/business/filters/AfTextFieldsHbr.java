/*
 * Holds the two string fields of a text-field filter entry, an attribute name and a text value, as
 * a HibernatingEntity base that AfTextFields extends. The getters and setters store and return the
 * values with no checks, and both fields start null.
 */
package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class AfTextFieldsHbr extends HibernatingEntity implements Serializable {
    private String                  aftextfieldsAttributeName;

    /**
     * Written by setAftextfieldsTextValue and read back through AfTextFields under both the
     * TextValue and Value names.
     */
    private String                  aftextfieldsTextValue;

    /**
     * @return the aftextfieldsAttributeName
     */
    public String getAftextfieldsAttributeName() {
        return aftextfieldsAttributeName;
    }

    /**
     * @param inAftextfieldsAttributeName the aftextfieldsAttributeName to set
     */
    public void setAftextfieldsAttributeName(String inAftextfieldsAttributeName) {
        aftextfieldsAttributeName = inAftextfieldsAttributeName;
    }

    /**
     * @return the aftextfieldsTextValue
     */
    public String getAftextfieldsTextValue() {
        return aftextfieldsTextValue;
    }

    /**
     * @param inAftextfieldsTextValue the aftextfieldsTextValue to set
     */
    public void setAftextfieldsTextValue(String inAftextfieldsTextValue) {
        aftextfieldsTextValue = inAftextfieldsTextValue;
    }

 }
