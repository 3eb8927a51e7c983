/*
 * Declares a named saved filter that owns a raw set of items, a base SavedPredicate and a yard.
 * createFilterItem builds an item from a FilterItemXpsTypeEnum value, a field and a value, and
 * setFilterItems replaces the whole set.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.util.Set;

public interface ISavedFilter {

    String getFilterName();

    SavedPredicate getFilterBasePredicate();

    Set getFilterItems();

    void setFilterItems(Set inFilterItems);

    ISavedFilterItem createFilterItem(FilterItemXpsTypeEnum inXpsType, String inField, String inValue);

    void setBasePredicate(SavedPredicate inPredicate);

    String getFilterBaseEntity();

    Long getFilterGkey();

    Long getFilterPkey();

    Yard getFilterYard();

    void setFilterName(String inName);

    void setYard(Yard inYard);

    void setPkey(Long inPkey);

    void setFactor(String inFactor);
}
