/*
 * Presents the persistent segregation factor filter state from SegregationFctFilterHbr through the
 * generic ISavedFilter interface. Shared saved-filter code can then handle key, name, yard, base
 * predicate and items without the sgrfctfilter field names. Every interface method delegates to
 * the inherited accessor of the same meaning, and the base entity is always UnitFacilityVisit.
 * createFilterItem produces SegregationFctFilterItem objects that inherit this filter's yard at
 * creation time, so set the yard first. isSegregationFctFilter tells whether the stored factor is
 * a real value.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * This class Segregation Factor Filters for Inv Configuration. 
 */

@SuppressWarnings("serial")
public class SegregationFctFilter extends SegregationFctFilterHbr
        implements Auditable, ISavedFilter {

    /**
     * Empty Ctor needed by Hibernate.
     */
    public SegregationFctFilter() {
        super();
    }

    /**
     * Ctor to create new SegregationFctFilter.
     *
     * @param inYard the required Yard
     */
    public SegregationFctFilter(@NotNull
    Yard inYard) {
        // Delegates to the no-argument constructor first so both creation paths share the
        // Hibernate setup, then assigns the yard.
        this();

        setSgrfctfilterYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    /**
     * {@inheritDoc}
     */
    public Long getFilterGkey() {
        return getSgrfctfilterGkey();
    }

    /**
     * {@inheritDoc}
     */
    public Long getFilterPkey() {
        return getSgrfctfilterPkey();
    }

    /**
     * {@inheritDoc}
     */
    public String getFilterBaseEntity() {
        // Fixed for every segregation factor filter rather than read from a field, so any change
        // here applies to all instances.
        return "UnitFacilityVisit";
    }

    /**
     * {@inheritDoc}
     */
    public String getFilterName() {
        return getSgrfctfilterName();
    }

    /**
     * {@inheritDoc}
     */
    public Yard getFilterYard() {
        return getSgrfctfilterYard();
    }

    /**
     * {@inheritDoc}
     */
    public SavedPredicate getFilterBasePredicate() {
        return getSgrfctfilterBasePredicate();
    }

    /**
     * {@inheritDoc}
     */
    public Set getFilterItems() {
        return getSgrfctfilterItems();
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterName(String inName) {
        setSgrfctfilterName(inName);
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterItems(Set inFilterItems) {
        setSgrfctfilterItems(inFilterItems);
    }

    /**
     * {@inheritDoc}
     */
    public ISavedFilterItem createFilterItem(@NotNull
    FilterItemXpsTypeEnum inXpsType,
                                             @NotNull
                                             String inField, @NotNull
                                             String inValue) {
        // The yard is captured from this filter at the moment of the call; existing items do not
        // follow a later setYard. The returned item is not yet in the item set and has no owner;
        // the caller links it with setItemOwner and setFilterItems.
        return new SegregationFctFilterItem(inXpsType, inField, inValue,
                                        getFilterYard());
    }

    /**
     * {@inheritDoc}
     */
    public void setYard(@NotNull
    Yard inYard) {
        setSgrfctfilterYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
    public void setPkey(@NotNull
    Long inPkey) {
        setSgrfctfilterPkey(inPkey);
    }


    /**
     * {@inheritDoc}
     */
    public void setBasePredicate(@NotNull
    SavedPredicate inPredicate) {
        setSgrfctfilterBasePredicate(inPredicate);
    }


    /**
     * False when the factor is null, empty or exactly the wildcard "%", true otherwise. Example:
     * "B2" gives true, "%" gives false, null gives false, and "%%" gives true since only a lone
     * "%" is treated as no factor.
     */
    public boolean isSegregationFctFilter() {
        String segregationFactor = getSgrfctfilterFactor();
        return !StringUtils.isEmpty(segregationFactor) && !"%".equals(segregationFactor);
    }

    /**
     * Stores the value as given without checks; "%" or "" are accepted here and only
     * isSegregationFctFilter treats them as no factor.
     */
    public void setFactor(@NotNull String inFactor) {
       setSgrfctfilterFactor(inFactor);
    }
}
