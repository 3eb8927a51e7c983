package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saved-filter adapter over the allocation filter entity. Every ISavedFilter accessor simply
 * forwards to the matching alfilter property.
 */
public class AllocationFilter extends AllocationFilterHbr implements Auditable, ISavedFilter {

    public AllocationFilter() {
    }

    /**
     * Only sets the yard. Name, items and predicate stay null until they are set.
     */
    public AllocationFilter(@NotNull Yard inYard) {
        this();
        setAlfilterYard(inYard);
    }

    /**
     * Override this method if you want to make any modifications
     * in the audit event before it is actually sent.
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    @Override
    public String getFilterBaseEntity() {
        // Filters of this type are always built over the "UnitFacilityVisit" entity, whatever the
        // filter's contents.
        return "UnitFacilityVisit";
    }

    @Override
    public Long getFilterGkey() {
        return getAlfilterGkey();
    }

    @Override
    public Long getFilterPkey() {
        return getAlfilterPkey();
    }

    @Override
    public String getFilterName() {
        return getAlfilterName();
    }

    @Override
    public Yard getFilterYard() {
        return getAlfilterYard();
    }

    @Override
    public SavedPredicate getFilterBasePredicate() {
        return getAlfilterBasePredicate();
    }

    /**
     * Get filter items.
     *
     * @return a set of ISavedFilterItem's
     */
    @Override
    public Set getFilterItems() {
        return getAlfilterItems();
    }

    /**
     * Set filter name.
     *
     * @param inName - filter name
     */
    @Override
    public void setFilterName(String inName) {
        setAlfilterName(inName);

    }

    /**
     * Set the set of filter items.
     *
     * @param inFilterItems - a set of ISavedFilterItem's
     */
    @Override
    public void setFilterItems(Set inFilterItems) {
        setAlfilterItems(inFilterItems);

    }

    /**
     * Factory method for creation of ISavedFilterItem instances related to this Saved Query type.
     *
     * @param inXpsType  type
     * @param inField    field
     * @param inValue    value
     * @return inst of ISavedFilterItem
     */
    @Override
    public ISavedFilterItem
    createFilterItem(@NotNull FilterItemXpsTypeEnum inXpsType,
                     @NotNull String inField,
                     @NotNull String inValue) {
        // The new item gets this filter's current yard, which may be null. It is not attached to
        // this filter: the owner and filter name stay unset until setItemOwner is called.
        return new AllocationFilterItem(inXpsType, inField, inValue, getFilterYard());
    }


    /**
     * Set base predicate.
     *
     * @param inPredicate predicate
     */
    @Override
    public void setBasePredicate(@Nullable SavedPredicate inPredicate) {
        setAlfilterBasePredicate(inPredicate);
    }

    /**
     * Set yard
     *
     * @param inYard yard
     */
    @Override
    public void setYard(@NotNull Yard inYard) {
        setAlfilterYard(inYard);
    }

    /**
     * Set pkey of a filter
     *
     * @param inPkey a transient primary key
     */
    @Override
    public void setPkey(@NotNull Long inPkey) {
        setAlfilterPkey(inPkey);

    }

    /**
     * Intentionally does nothing. Any factor passed in is dropped.
     */
    @Override
    public void setFactor(@NotNull String inFactor) {
        // allocation filters keep no factor
    }
}
