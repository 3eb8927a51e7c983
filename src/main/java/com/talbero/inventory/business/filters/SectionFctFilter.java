/*
 * Wraps the persistent segregation-free section factor filter state from SectionFctFilterHbr
 * behind the generic ISavedFilter interface. Code that works with saved filters can then read and
 * write key, name, yard, base predicate and item set without knowing the sctfctfilter field names.
 * Each interface method forwards to the matching inherited accessor, while the base entity is a
 * fixed UnitFacilityVisit. Items are made by createFilterItem, which stamps them with this
 * filter's current yard, so the yard should be set before items are created. isSectionFctFilter
 * reports whether a usable factor has been stored through setFactor.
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
 * This class Section Factor Filters for Inv Configuration. 
 */

@SuppressWarnings("serial")
public class SectionFctFilter extends SectionFctFilterHbr
        implements Auditable, ISavedFilter {

    /**
     * Empty Ctor needed by Hibernate.
     */
    public SectionFctFilter() {
        super();
    }

    /**
     * Ctor to create new SectionFctFilter.
     *
     * @param inYard the required Yard
     */
    public SectionFctFilter(@NotNull
    Yard inYard) {
        // Chains to the no-argument constructor so creation follows the same path Hibernate uses,
        // and only then stores the yard.
        this();

        setSctfctfilterYard(inYard);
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
        return getSctfctfilterGkey();
    }

    /**
     * {@inheritDoc}
     */
    public Long getFilterPkey() {
        return getSctfctfilterPkey();
    }

    /**
     * {@inheritDoc}
     */
    public String getFilterBaseEntity() {
        // Constant for every section factor filter; it is not read from any stored field, so
        // changing it affects all instances at once.
        return "UnitFacilityVisit";
    }

    /**
     * {@inheritDoc}
     */
    public String getFilterName() {
        return getSctfctfilterName();
    }

    /**
     * {@inheritDoc}
     */
    public Yard getFilterYard() {
        return getSctfctfilterYard();
    }

    /**
     * {@inheritDoc}
     */
    public SavedPredicate getFilterBasePredicate() {
        return getSctfctfilterBasePredicate();
    }

    /**
     * {@inheritDoc}
     */
    public Set getFilterItems() {
        return getSctfctfilterItems();
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterName(String inName) {
        setSctfctfilterName(inName);
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterItems(Set inFilterItems) {
        setSctfctfilterItems(inFilterItems);
    }

    /**
     * {@inheritDoc}
     */
    public ISavedFilterItem createFilterItem(@NotNull
    FilterItemXpsTypeEnum inXpsType,
                                             @NotNull
                                             String inField, @NotNull
                                             String inValue) {
        // The item copies the yard this filter holds right now, so a later setYard on the filter
        // leaves existing items with the old yard. The new item is neither added to the item set
        // nor linked to this owner here; setItemOwner and setFilterItems must be called for that.
        return new SectionFctFilterItem(inXpsType, inField, inValue,
                                        getFilterYard());
    }

    /**
     * {@inheritDoc}
     */
    public void setYard(@NotNull
    Yard inYard) {
        setSctfctfilterYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
    public void setPkey(@NotNull
    Long inPkey) {
        setSctfctfilterPkey(inPkey);
    }


    /**
     * {@inheritDoc}
     */
    public void setBasePredicate(@NotNull
    SavedPredicate inPredicate) {
        setSctfctfilterBasePredicate(inPredicate);
    }

    /**
     * Null, empty and the single wildcard "%" all give false, and any other text gives true.
     * Example: "A1" gives true, "%" gives false, "" gives false, and "%A" gives true because only
     * an exact "%" is rejected.
     */
    public boolean isSectionFctFilter() {
        String sectionFactor = getSctfctfilterFactor();
        return !StringUtils.isEmpty(sectionFactor) && !"%".equals(sectionFactor);
    }

    /**
     * No validation happens here, so "%" or "" can be stored; isSectionFctFilter is what tells
     * such values apart.
     */
    public void setFactor(@NotNull String inFactor) {
       setSctfctfilterFactor(inFactor);
    }
}
