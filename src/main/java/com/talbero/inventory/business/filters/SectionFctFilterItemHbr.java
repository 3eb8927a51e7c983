package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

/**
 * System defined Section Factor Filter Item for Inv Settings (Default/Override)
 */
@SuppressWarnings("serial")
public abstract class SectionFctFilterItemHbr extends HibernatingEntity implements Serializable {
    
    /** 
     * Empty Ctor needed by Hibernate.
     */
    public SectionFctFilterItemHbr() {
        super();
    }
    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // The gkey is also the primary key, so it is null until one is assigned.
        return getSctfctfltItemGkey();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object other) {
        // Identity is checked first so an item with no gkey still equals itself.
        if (this == other) { return true; }
        final Object id = getSctfctfltItemGkey();
        // With no gkey an item equals nothing but itself, so two new items with the same field and
        // value stay distinct.
        if (id == null) { return false; }
        if (!(other instanceof SectionFctFilterItemHbr)) {return false; }
        final SectionFctFilterItemHbr that = (SectionFctFilterItemHbr) other;
        // Any SectionFctFilterItemHbr subclass with the same gkey counts as equal.
        return id.equals(that.getSctfctfltItemGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final Object id = getSctfctfltItemGkey();
        // Once a gkey is assigned, the hash switches from the identity hash to the gkey's hash. An
        // item put in a hash-based set before then cannot be found by lookup afterwards.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long sctfctfltItemGkey;
    /**
     * Null after the no-arg constructor; the four-argument constructor sets it.
     */
    private FilterItemXpsTypeEnum sctfctfltItemXpsType;
    /**
     * A copy of the owning filter's name taken when set, not a live link to it.
     */
    private String sctfctfltItemFilterName;
    private String sctfctfltItemField;
    private String sctfctfltItemValue;
    /**
     * Holds "NO_METAFIELD" until setMetafieldId replaces it.
     */
    private String sctfctfltItemMetafieldId;
    private Yard sctfctfltItemYard;
    /**
     * The owning filter, set through setItemOwner and null until then.
     */
    private SectionFctFilter sctfctfltItemFilter;
    /**
     * Null until setPredicate is called; neither constructor sets it.
     */
    private SavedPredicate sctfctfltItemPredicate;

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemGkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSctfctfltItemGkey() {
        return this.sctfctfltItemGkey;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemGkey field.
     * 
     * @param sctfctfltItemGkey
     */
    protected void setSctfctfltItemGkey(Long sctfctfltItemGkey) {
        // Protected, so only this package and subclasses can assign the gkey.
        this.sctfctfltItemGkey = sctfctfltItemGkey;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemXpsType field.
     * 
     * 
     * @return FilterItemXpsTypeEnum
     */ 
    public FilterItemXpsTypeEnum getSctfctfltItemXpsType() {
        return this.sctfctfltItemXpsType;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemXpsType field.
     * 
     * @param sctfctfltItemXpsType
     */
    protected void setSctfctfltItemXpsType(FilterItemXpsTypeEnum sctfctfltItemXpsType) {
        this.sctfctfltItemXpsType = sctfctfltItemXpsType;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemFilterName field.
     * 
     * 
     * @return String
     */ 
    public String getSctfctfltItemFilterName() {
        return this.sctfctfltItemFilterName;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemFilterName field.
     * 
     * @param sctfctfltItemFilterName
     */
    protected void setSctfctfltItemFilterName(String sctfctfltItemFilterName) {
        this.sctfctfltItemFilterName = sctfctfltItemFilterName;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemField field.
     * 
     * 
     * @return String
     */ 
    public String getSctfctfltItemField() {
        return this.sctfctfltItemField;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemField field.
     * 
     * @param sctfctfltItemField
     */
    protected void setSctfctfltItemField(String sctfctfltItemField) {
        this.sctfctfltItemField = sctfctfltItemField;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemValue field.
     * 
     * 
     * @return String
     */ 
    public String getSctfctfltItemValue() {
        return this.sctfctfltItemValue;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemValue field.
     * 
     * @param sctfctfltItemValue
     */
    protected void setSctfctfltItemValue(String sctfctfltItemValue) {
        this.sctfctfltItemValue = sctfctfltItemValue;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemMetafieldId field.
     * 
     * 
     * @return String
     */ 
    public String getSctfctfltItemMetafieldId() {
        return this.sctfctfltItemMetafieldId;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemMetafieldId field.
     * 
     * @param sctfctfltItemMetafieldId
     */
    protected void setSctfctfltItemMetafieldId(String sctfctfltItemMetafieldId) {
        this.sctfctfltItemMetafieldId = sctfctfltItemMetafieldId;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemYard field.
     * 
     * 
     * @return Yard
     */ 
    public Yard getSctfctfltItemYard() {
        return this.sctfctfltItemYard;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemYard field.
     * 
     * @param sctfctfltItemYard
     */
    protected void setSctfctfltItemYard(Yard sctfctfltItemYard) {
        this.sctfctfltItemYard = sctfctfltItemYard;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemFilter field.
     * 
     * 
     * @return SectionFctFilter
     */ 
    public SectionFctFilter getSctfctfltItemFilter() {
        return this.sctfctfltItemFilter;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemFilter field.
     * 
     * @param sctfctfltItemFilter
     */
    protected void setSctfctfltItemFilter(SectionFctFilter sctfctfltItemFilter) {
        this.sctfctfltItemFilter = sctfctfltItemFilter;
    }

    /**
     * Method to get SectionFctFilterItem.sctfctfltItemPredicate field.
     * 
     * 
     * @return SavedPredicate
     */ 
    public SavedPredicate getSctfctfltItemPredicate() {
        return this.sctfctfltItemPredicate;
    }

    /**
     * Method to set SectionFctFilterItem.sctfctfltItemPredicate field.
     * 
     * @param sctfctfltItemPredicate
     */
    protected void setSctfctfltItemPredicate(SavedPredicate sctfctfltItemPredicate) {
        this.sctfctfltItemPredicate = sctfctfltItemPredicate;
    }


}
