/*
 * Declares one entry of a saved filter: a FilterItemXpsTypeEnum, a field, a value, a
 * SavedPredicate and a metafield id. setItemOwner links the entry back to its ISavedFilter.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

public interface ISavedFilterItem {

    FilterItemXpsTypeEnum getXpsType();

    String getField();

    String getValue();

    SavedPredicate getPredicate();

    void setItemOwner(ISavedFilter inFilter);

    void setMetafieldId(String inMetafieldId);

    void setPredicate(SavedPredicate inPredicate);

    String getMetafieldId();

    void setYard(Yard inYard);

    void setFilterName(String inFilterName);
}
