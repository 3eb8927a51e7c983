package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Set;

/**
 * System defined Section Factor Filter for Inv Settings (Default/Override)
 */
@SuppressWarnings("serial")
public abstract class SectionFctFilterHbr extends HibernatingEntity implements Serializable {
    
    /** 
     * Empty Ctor needed by Hibernate.
     */
    public SectionFctFilterHbr() {
        super();
    }
    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // The gkey is also the primary key, so it is null until one is assigned.
        return getSctfctfilterGkey();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object other) {
        // Identity is checked first so an instance with no gkey still equals itself.
        if (this == other) { return true; }
        final Object id = getSctfctfilterGkey();
        // Without a gkey an instance equals nothing but itself, even an object with the same
        // fields.
        if (id == null) { return false; }
        if (!(other instanceof SectionFctFilterHbr)) {return false; }
        final SectionFctFilterHbr that = (SectionFctFilterHbr) other;
        // Any SectionFctFilterHbr subclass with the same gkey counts as equal.
        return id.equals(that.getSctfctfilterGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final Object id = getSctfctfilterGkey();
        // Once a gkey is assigned, the hash switches from the identity hash to the gkey's hash. An
        // instance added to a hash-based set or map before then cannot be found by lookup
        // afterwards.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long sctfctfilterGkey;
    private Long sctfctfilterPkey;
    private String sctfctfilterName;
    private String sctfctfilterFactor;
    private Yard sctfctfilterYard;
    private SavedPredicate sctfctfilterBasePredicate;
    /**
     * This is a raw Set, kept as passed to the setter. This class makes no copy and does not check
     * the element type.
     */
    private Set sctfctfilterItems;

    /**
     * Method to get SectionFctFilter.sctfctfilterGkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSctfctfilterGkey() {
        return this.sctfctfilterGkey;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterGkey field.
     * 
     * @param sctfctfilterGkey
     */
    protected void setSctfctfilterGkey(Long sctfctfilterGkey) {
        this.sctfctfilterGkey = sctfctfilterGkey;
    }

    /**
     * Method to get SectionFctFilter.sctfctfilterPkey field.
     * 
     * 
     * @return Long
     */ 
    public Long getSctfctfilterPkey() {
        return this.sctfctfilterPkey;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterPkey field.
     * 
     * @param sctfctfilterPkey
     */
    protected void setSctfctfilterPkey(Long sctfctfilterPkey) {
        this.sctfctfilterPkey = sctfctfilterPkey;
    }

    /**
     * Method to get SectionFctFilter.sctfctfilterName field.
     * 
     * 
     * @return String
     */ 
    public String getSctfctfilterName() {
        return this.sctfctfilterName;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterName field.
     * 
     * @param sctfctfilterName
     */
    protected void setSctfctfilterName(String sctfctfilterName) {
        this.sctfctfilterName = sctfctfilterName;
    }

    public String getSctfctfilterFactor() {
        // Null until setFactor is called. SectionFctFilter treats null, "" and "%" as no factor.
        return sctfctfilterFactor;
    }

    protected void setSctfctfilterFactor(String sctfctfilterFactor) {
        this.sctfctfilterFactor = sctfctfilterFactor;
    }

    /**
     * Method to get SectionFctFilter.sctfctfilterYard field.
     * 
     * 
     * @return Yard
     */ 
    public Yard getSctfctfilterYard() {
        return this.sctfctfilterYard;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterYard field.
     * 
     * @param sctfctfilterYard
     */
    protected void setSctfctfilterYard(Yard sctfctfilterYard) {
        this.sctfctfilterYard = sctfctfilterYard;
    }

    /**
     * Method to get SectionFctFilter.sctfctfilterBasePredicate field.
     * 
     * 
     * @return SavedPredicate
     */ 
    public SavedPredicate getSctfctfilterBasePredicate() {
        return this.sctfctfilterBasePredicate;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterBasePredicate field.
     * 
     * @param sctfctfilterBasePredicate
     */
    protected void setSctfctfilterBasePredicate(SavedPredicate sctfctfilterBasePredicate) {
        this.sctfctfilterBasePredicate = sctfctfilterBasePredicate;
    }

    /**
     * Method to get SectionFctFilter.sctfctfilterItems field.
     * 
     * 
     * @return Set
     */ 
    public Set getSctfctfilterItems() {
        return this.sctfctfilterItems;
    }

    /**
     * Method to set SectionFctFilter.sctfctfilterItems field.
     * 
     * @param sctfctfilterItems
     */
    protected void setSctfctfilterItems(Set sctfctfilterItems) {
        this.sctfctfilterItems = sctfctfilterItems;
    }


}
