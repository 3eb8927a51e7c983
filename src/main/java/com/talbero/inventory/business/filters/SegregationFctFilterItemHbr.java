package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

/**
 * Persistent state of a Segregation Factor Filter Item.
 */
@SuppressWarnings("serial")
public abstract class SegregationFctFilterItemHbr extends HibernatingEntity implements Serializable {
    
    /** 
     * Empty Ctor needed by Hibernate.
     */
    public SegregationFctFilterItemHbr() {
        super();
    }
    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // The gkey is also the primary key, so it is null until one is assigned.
        return getSgrfctfltItemGkey();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object other) {
        // Identity is checked first so an item with no gkey still equals itself.
        if (this == other) { return true; }
        final Object id = getSgrfctfltItemGkey();
        // With no gkey an item equals nothing but itself, so two new items with the same field and
        // value stay distinct.
        if (id == null) { return false; }
        if (!(other instanceof SegregationFctFilterItemHbr)) {return false; }
        final SegregationFctFilterItemHbr that = (SegregationFctFilterItemHbr) other;
        // Any SegregationFctFilterItemHbr subclass with the same gkey counts as equal.
        return id.equals(that.getSgrfctfltItemGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final Object id = getSgrfctfltItemGkey();
        // Once a gkey is assigned, the hash switches from the identity hash to the gkey's hash. An
        // item put in a hash-based set before then cannot be found by lookup afterwards.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long sgrfctfltItemGkey;
    /**
     * Null after the no-arg constructor; the four-argument constructor sets it.
     */
    private FilterItemXpsTypeEnum sgrfctfltItemXpsType;
    /**
     * A copy of the owning filter's name taken when set, not a live link to it.
     */
    private String sgrfctfltItemFilterName;
    private String sgrfctfltItemField;
    private String sgrfctfltItemValue;
    /**
     * Holds "NO_METAFIELD" until setMetafieldId replaces it.
     */
    private String sgrfctfltItemMetafieldId;
    private Yard sgrfctfltItemYard;
    /**
     * The owning filter, set through setItemOwner and null until then.
     */
    private SegregationFctFilter sgrfctfltItemFilter;
    /**
     * Null until setPredicate is called; neither constructor sets it.
     */
    private SavedPredicate sgrfctfltItemPredicate;

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemGkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSgrfctfltItemGkey() {
        return this.sgrfctfltItemGkey;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemGkey field.
     * 
     * @param sgrfctfltItemGkey
     */
    protected void setSgrfctfltItemGkey(Long sgrfctfltItemGkey) {
        // Protected, so only this package and subclasses can assign the gkey.
        this.sgrfctfltItemGkey = sgrfctfltItemGkey;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemXpsType field.
     * 
     * 
     * @return FilterItemXpsTypeEnum
     */ 
    public FilterItemXpsTypeEnum getSgrfctfltItemXpsType() {
        return this.sgrfctfltItemXpsType;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemXpsType field.
     * 
     * @param sgrfctfltItemXpsType
     */
    protected void setSgrfctfltItemXpsType(FilterItemXpsTypeEnum sgrfctfltItemXpsType) {
        this.sgrfctfltItemXpsType = sgrfctfltItemXpsType;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemFilterName field.
     * 
     * 
     * @return String
     */ 
    public String getSgrfctfltItemFilterName() {
        return this.sgrfctfltItemFilterName;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemFilterName field.
     * 
     * @param sgrfctfltItemFilterName
     */
    protected void setSgrfctfltItemFilterName(String sgrfctfltItemFilterName) {
        this.sgrfctfltItemFilterName = sgrfctfltItemFilterName;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemField field.
     * 
     * 
     * @return String
     */ 
    public String getSgrfctfltItemField() {
        return this.sgrfctfltItemField;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemField field.
     * 
     * @param sgrfctfltItemField
     */
    protected void setSgrfctfltItemField(String sgrfctfltItemField) {
        this.sgrfctfltItemField = sgrfctfltItemField;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemValue field.
     * 
     * 
     * @return String
     */ 
    public String getSgrfctfltItemValue() {
        return this.sgrfctfltItemValue;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemValue field.
     * 
     * @param sgrfctfltItemValue
     */
    protected void setSgrfctfltItemValue(String sgrfctfltItemValue) {
        this.sgrfctfltItemValue = sgrfctfltItemValue;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemMetafieldId field.
     * 
     * 
     * @return String
     */ 
    public String getSgrfctfltItemMetafieldId() {
        return this.sgrfctfltItemMetafieldId;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemMetafieldId field.
     * 
     * @param sgrfctfltItemMetafieldId
     */
    protected void setSgrfctfltItemMetafieldId(String sgrfctfltItemMetafieldId) {
        this.sgrfctfltItemMetafieldId = sgrfctfltItemMetafieldId;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemYard field.
     * 
     * 
     * @return Yard
     */ 
    public Yard getSgrfctfltItemYard() {
        return this.sgrfctfltItemYard;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemYard field.
     * 
     * @param sgrfctfltItemYard
     */
    protected void setSgrfctfltItemYard(Yard sgrfctfltItemYard) {
        this.sgrfctfltItemYard = sgrfctfltItemYard;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemFilter field.
     * 
     * 
     * @return SegregationFctFilter
     */ 
    public SegregationFctFilter getSgrfctfltItemFilter() {
        return this.sgrfctfltItemFilter;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemFilter field.
     * 
     * @param sgrfctfltItemFilter
     */
    protected void setSgrfctfltItemFilter(SegregationFctFilter sgrfctfltItemFilter) {
        this.sgrfctfltItemFilter = sgrfctfltItemFilter;
    }

    /**
     * Method to get SegregationFctFilterItem.sgrfctfltItemPredicate field.
     * 
     * 
     * @return SavedPredicate
     */ 
    public SavedPredicate getSgrfctfltItemPredicate() {
        return this.sgrfctfltItemPredicate;
    }

    /**
     * Method to set SegregationFctFilterItem.sgrfctfltItemPredicate field.
     * 
     * @param sgrfctfltItemPredicate
     */
    protected void setSgrfctfltItemPredicate(SavedPredicate sgrfctfltItemPredicate) {
        this.sgrfctfltItemPredicate = sgrfctfltItemPredicate;
    }


}
