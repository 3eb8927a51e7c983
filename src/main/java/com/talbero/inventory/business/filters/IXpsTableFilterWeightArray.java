/*
 * Declares accessors for one weight entry: a field name plus upper and lower Long limits.
 */
package com.talbero.inventory.business.filters;

public interface IXpsTableFilterWeightArray {

    void setWeightArrayWeightField(String inWeightField);

    void setWeightArrayWeightUpper(Long inUpperLimit);

    void setWeightArrayWeightLower(Long inLowerLimit);

    String getWeightArrayWeightField();

    Long getWeightArrayWeightUpper();

    Long getWeightArrayWeightLower();
}
