/*
 * Represents one saved condition of a stacking filter, made of a field and a value with an Xps
 * type, and exposes its stored stkfctfltItem fields through ISavedFilterItem. Items start with
 * placeholder values and are tied to a StackingFctFilter through setItemOwner, which sets both the
 * owner reference and a copy of the owner's name.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class StackingFctFilterItem extends StackingFctFilterItemHbr implements ISavedFilterItem, Auditable {

    /**
     * Gives each of the four string fields a non-null default and takes the yard from the current
     * thread's context.
     */
    public StackingFctFilterItem() {
        setStkfctfltItemField("");
        setStkfctfltItemValue("");
        setStkfctfltItemFilterName(STKFCTFLT_EMPTY_NAME);
        setStkfctfltItemMetafieldId("NO_METAFIELD");
        setStkfctfltItemYard(ContextHelper.getThreadYard());
    }

    /**
     * Create a filter item, setting (for starters) the important properties.
     * @param inXpsType
     * @param inField
     * @param inValue
     * @param inYard
     */
    public StackingFctFilterItem(
            @NotNull FilterItemXpsTypeEnum inXpsType, @NotNull String inField,
            @NotNull String inValue, Yard inYard
    ) {
        // The defaults are set first by this() and then overwritten. The yard is always replaced
        // by inYard, even when it is null, so the thread yard is discarded. The metafield id and
        // the placeholder filter name keep their defaults.
        this();
        setStkfctfltItemXpsType(inXpsType);
        setStkfctfltItemField(inField);
        setStkfctfltItemValue(inValue);
        setStkfctfltItemYard(inYard);

    }

    public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent)
    {
        return inAuditEvent;
    }

    public FilterItemXpsTypeEnum getXpsType()
    {
        return getStkfctfltItemXpsType();
    }

    public String getField()
    {
        return getStkfctfltItemField();
    }

    public String getValue()
    {
        return getStkfctfltItemValue();
    }

    public String getMetafieldId()
    {
        return getStkfctfltItemMetafieldId();
    }

    public SavedPredicate getPredicate()
    {
        return getStkfctfltItemPredicate();
    }
    /**
     * Accepts only a StackingFctFilter; any other type, or null, logs an error and leaves the item
     * unchanged. The name is copied at call time, so a later rename of the filter does not reach
     * the item unless setFilterName is called.
     */
    public void setItemOwner(ISavedFilter inFilter) {
        if (inFilter instanceof StackingFctFilter) {
            setStkfctfltItemFilter((StackingFctFilter) inFilter);
            setStkfctfltItemFilterName(inFilter.getFilterName());
        }
        else {
            LOGGER.error("Wrong type of Filter in setItemOwner");
        }
    }

    public void setYard(Yard inYard)
    {
        setStkfctfltItemYard(inYard);
    }

    public void setFilterName(String inFilterName)
    {
        setStkfctfltItemFilterName(inFilterName);
    }

    public void setMetafieldId(String inMetafieldId)
    {
        setStkfctfltItemMetafieldId(inMetafieldId);
    }

    public void setPredicate(SavedPredicate inPredicate)
    {
        setStkfctfltItemPredicate(inPredicate);
    }

    /**
     * The filter name an item carries until setItemOwner or setFilterName replaces it.
     */
    private static final String STKFCTFLT_EMPTY_NAME = "STKFCTFLT_EMPTY_NAME";
    private static final Logger		LOGGER			  = Logger.getLogger(StackingFctFilterItem.class);
}
