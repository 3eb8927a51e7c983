/*
 * Abstract base holding one text entry for a Che filter, made of a String attribute name and a
 * String value, each with a plain getter and setter. Either value may be null.
 */
package com.talbero.inventory.business.filters;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * This is a base(hbr) class for CheFilter text fields
 */
public abstract class CheFilterTextFieldsHbr extends HibernatingEntity implements Serializable {

        /**
         * Nothing here checks names for uniqueness, and this class does not override equals or
         * hashCode, so equal-looking entries stay distinct.
         */
        private String chefiltertextfieldsAttributeName ;
        private String chefiltertextfieldsTextValue;

        public String getChefiltertextfieldsAttributeName() {
            return chefiltertextfieldsAttributeName;
        }

        public void setChefiltertextfieldsAttributeName(String chefiltertextfieldsAttributeName) {
            this.chefiltertextfieldsAttributeName = chefiltertextfieldsAttributeName;
        }

        public String getChefiltertextfieldsTextValue() {
            return chefiltertextfieldsTextValue;
        }

        public void setChefiltertextfieldsTextValue(String chefiltertextfieldsTextValue) {
            this.chefiltertextfieldsTextValue = chefiltertextfieldsTextValue;
        }
    }
