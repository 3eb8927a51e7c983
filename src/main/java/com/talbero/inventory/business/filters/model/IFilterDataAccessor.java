/*
 * Declares a lookup that returns a PositionableFilter for a given Long pkey.
 */
package com.talbero.inventory.business.filters.model;

public interface IFilterDataAccessor {

    PositionableFilter getPositionableFilterFromPkey(Long inAllocationFilterPkey);
}
