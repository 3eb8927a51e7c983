/*
 * Stores one attribute name with its text value, plus a gkey that getPrimaryKey returns. Setters
 * store their arguments as given, and neither string is checked.
 */
package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * One attribute name and its text value of an autostow factor filter.
 */
public class AutostowFactorFilterTextFields extends HibernatingEntity implements IXpsTableFilterTextFields, Serializable {

    private Long _gkey;
    private String _attributeName;
    private String _textValue;

    public void setTextfieldsAttributeName(String inAttribute) {
        _attributeName = inAttribute;
    }

    /**
     * Writes the same field that getTextfieldsValue reads, although the two method names differ by
     * the word Text.
     */
    public void setTextfieldsTextValue(String inValue) {
        _textValue = inValue;
    }

    public String getTextfieldsAttributeName() {
        return _attributeName;
    }

    public String getTextfieldsValue() {
        return _textValue;
    }

    public Serializable getPrimaryKey() {
        return _gkey;
    }

    public Long getTextfieldsGkey() {
        return _gkey;
    }

    /**
     * Not declared in IXpsTableFilterTextFields, so code that holds only that interface cannot set
     * the key.
     */
    public void setTextfieldsGkey(Long inGkey) {
        _gkey = inGkey;
    }
}
