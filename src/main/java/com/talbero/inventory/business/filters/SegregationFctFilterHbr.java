package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Set;

/**
 * System defined Segregation Factor Filter for Inv Settings (Default/Override)
 */
@SuppressWarnings("serial")
public abstract class SegregationFctFilterHbr extends HibernatingEntity implements Serializable {
    
    /** 
     * Empty Ctor needed by Hibernate.
     */
    public SegregationFctFilterHbr() {
        super();
    }
    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // The gkey is also the primary key, so it is null until one is assigned.
        return getSgrfctfilterGkey();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object other) {
        // Identity is checked first so an instance with no gkey still equals itself.
        if (this == other) { return true; }
        final Object id = getSgrfctfilterGkey();
        // Without a gkey an instance equals nothing but itself, even an object with the same
        // fields.
        if (id == null) { return false; }
        if (!(other instanceof SegregationFctFilterHbr)) {return false; }
        final SegregationFctFilterHbr that = (SegregationFctFilterHbr) other;
        // Any SegregationFctFilterHbr subclass with the same gkey counts as equal.
        return id.equals(that.getSgrfctfilterGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final Object id = getSgrfctfilterGkey();
        // Once a gkey is assigned, the hash switches from the identity hash to the gkey's hash. An
        // instance added to a hash-based set or map before then cannot be found by lookup
        // afterwards.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long sgrfctfilterGkey;
    private Long sgrfctfilterPkey;
    private String sgrfctfilterName;
    private String sgrfctfilterFactor;
    private Yard sgrfctfilterYard;
    private SavedPredicate sgrfctfilterBasePredicate;
    /**
     * This is a raw Set, kept as passed to the setter. This class makes no copy and does not check
     * the element type.
     */
    private Set sgrfctfilterItems;

    /**
     * Method to get SegregationFctFilter.sgrfctfilterGkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSgrfctfilterGkey() {
        return this.sgrfctfilterGkey;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterGkey field.
     * 
     * @param sgrfctfilterGkey
     */
    protected void setSgrfctfilterGkey(Long sgrfctfilterGkey) {
        this.sgrfctfilterGkey = sgrfctfilterGkey;
    }

    /**
     * Method to get SegregationFctFilter.sgrfctfilterPkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSgrfctfilterPkey() {
        return this.sgrfctfilterPkey;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterPkey field.
     * 
     * @param sgrfctfilterPkey
     */
    protected void setSgrfctfilterPkey(Long sgrfctfilterPkey) {
        this.sgrfctfilterPkey = sgrfctfilterPkey;
    }

    /**
     * Method to get SegregationFctFilter.sgrfctfilterName field.
     * 
     * 
     * @return String
     */ 
    public String getSgrfctfilterName() {
        return this.sgrfctfilterName;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterName field.
     * 
     * @param sgrfctfilterName
     */
    protected void setSgrfctfilterName(String sgrfctfilterName) {
        this.sgrfctfilterName = sgrfctfilterName;
    }

    public String getSgrfctfilterFactor() {
        // Null until setFactor is called. SegregationFctFilter treats null, "" and "%" as no
        // factor.
        return sgrfctfilterFactor;
    }

    protected void setSgrfctfilterFactor(String sgrfctfilterFactor) {
        this.sgrfctfilterFactor = sgrfctfilterFactor;
    }

    /**
     * Method to get SegregationFctFilter.sgrfctfilterYard field.
     * 
     * 
     * @return Yard
     */ 
    public Yard getSgrfctfilterYard() {
        return this.sgrfctfilterYard;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterYard field.
     * 
     * @param sgrfctfilterYard
     */
    protected void setSgrfctfilterYard(Yard sgrfctfilterYard) {
        this.sgrfctfilterYard = sgrfctfilterYard;
    }

    /**
     * Method to get SegregationFctFilter.sgrfctfilterBasePredicate field.
     * 
     * 
     * @return SavedPredicate
     */ 
    public SavedPredicate getSgrfctfilterBasePredicate() {
        return this.sgrfctfilterBasePredicate;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterBasePredicate field.
     * 
     * @param sgrfctfilterBasePredicate
     */
    protected void setSgrfctfilterBasePredicate(SavedPredicate sgrfctfilterBasePredicate) {
        this.sgrfctfilterBasePredicate = sgrfctfilterBasePredicate;
    }

    /**
     * Method to get SegregationFctFilter.sgrfctfilterItems field.
     * 
     * 
     * @return Set
     */ 
    public Set getSgrfctfilterItems() {
        return this.sgrfctfilterItems;
    }

    /**
     * Method to set SegregationFctFilter.sgrfctfilterItems field.
     * 
     * @param sgrfctfilterItems
     */
    protected void setSgrfctfilterItems(Set sgrfctfilterItems) {
        this.sgrfctfilterItems = sgrfctfilterItems;
    }


}
