/*
 * Declares a name accessor pair and a value accessor pair for one text entry of a table filter.
 */
package com.talbero.inventory.business.filters;

public interface IXpsTableFilterTextFields {

    void setTextfieldsAttributeName(String inAttribute);

    void setTextfieldsTextValue(String inValue);

    String getTextfieldsAttributeName();

    String getTextfieldsValue();
}
