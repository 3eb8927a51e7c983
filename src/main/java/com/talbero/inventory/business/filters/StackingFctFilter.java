/*
 * Presents the stored fields of a stacking filter through the generic ISavedFilter interface by
 * forwarding each filter-level getter and setter to the matching stkfctfilter accessor of
 * StackingFctFilterHbr. The yard set at construction or through setYard is passed to every item
 * that createFilterItem builds. The base entity is fixed to UnitFacilityVisit.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StackingFctFilter extends StackingFctFilterHbr implements Auditable, ISavedFilter {

    public StackingFctFilter()
    {
    }

    /**
     * Runs the no-argument constructor first and then stores the yard, which createFilterItem
     * later reads back so that new items get the same yard.
     */
    public StackingFctFilter(@NotNull Yard inYard)
    {
        this();
        setStkfctfilterYard(inYard);
    }

    /**
     * Returns the event it receives, unchanged.
     */
    public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    public Long getFilterGkey()
    {
        return getStkfctfilterGkey();
    }

    public Long getFilterPkey()
    {
        return getStkfctfilterPkey();
    }

    public String getFilterBaseEntity()
    {
        return "UnitFacilityVisit";
    }

    public String getFilterName()
    {
        return getStkfctfilterName();
    }

    public Yard getFilterYard()
    {
        return getStkfctfilterYard();
    }

    public SavedPredicate getFilterBasePredicate()
    {
        return getStkfctfilterBasePredicate();
    }

    /**
     * Returns the stored raw Set itself, so any change the caller makes to it acts on this
     * filter's items.
     */
    public Set getFilterItems()
    {
        return getStkfctfilterItems();
    }

    public void setFilterName(String inName)
    {
        setStkfctfilterName(inName);
    }

    public void setFilterItems(Set inFilterItems)
    {
        setStkfctfilterItems(inFilterItems);
    }

    /**
     * Builds an item that carries this filter's yard but does not link it. The item's owner stays
     * null and its filter name stays the placeholder until setItemOwner is called, and the item is
     * not added to the items Set.
     */
    public ISavedFilterItem createFilterItem(@NotNull FilterItemXpsTypeEnum inXpsType, @NotNull String inField, @NotNull String inValue)
    {
        return new StackingFctFilterItem(inXpsType, inField, inValue, getFilterYard());
    }

    /**
     * @see com.talbero.inventory.business.filters.ISavedFilter#setYard(com.talbero.argo.business.model.Yard)
     */
    public void setYard(@NotNull Yard inYard) {
        setStkfctfilterYard(inYard);
    }

    /**
     * @see com.talbero.inventory.business.filters.ISavedFilter#setPkey(java.lang.Long)
     */
    public void setPkey(@NotNull Long inPkey) {
        setStkfctfilterPkey(inPkey);
    }

    /**
     * @see com.talbero.inventory.business.filters.ISavedFilter#setBasePredicate(com.talbero.framework.query.business.SavedPredicate)
     */
    public void setBasePredicate(@NotNull SavedPredicate inPredicate) {
        setStkfctfilterBasePredicate(inPredicate);
    }

    /**
     * @see com.talbero.inventory.business.filters.ISavedFilter#setFactor(java.lang.String)
     */
    public void setFactor(@NotNull String inFactor) {
        // Of the interface methods, only this one touches the factor, and it only writes it. The
        // value is read back through getStkfctfilterFactor.
        setStkfctfilterFactor(inFactor);
    }
}
