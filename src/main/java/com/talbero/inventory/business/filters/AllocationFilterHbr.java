/*
 * Stores the persisted fields of an allocation filter behind protected setters. AllocationFilter
 * is the only writer shown, and it exposes these fields through its ISavedFilter methods such as
 * setFilterName, setYard, setPkey and setFilterItems. Identity rests on alfilterGkey, read through
 * its getter in getPrimaryKey, equals and hashCode, with the same rules as the other entity bases
 * here: a null key means equal only to itself and an identity hash.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Set;

public abstract class AllocationFilterHbr
        extends HibernatingEntity
        implements Serializable {

    private Long alfilterGkey;
    private Long alfilterPkey;
    private String alfilterName;
    private Yard alfilterYard;
    private SavedPredicate alfilterBasePredicate;
    /**
     * Raw Set whose elements are not typed here; AllocationFilter's getFilterItems and
     * setFilterItems pass this instance through unchanged.
     */
    private Set alfilterItems;


    /**
     * This method returns primary key.
     *
     * @return Primary Key
     */
    @Override
    public Serializable getPrimaryKey() {
        return getAlfilterGkey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        Object id = getAlfilterGkey();

        if (id == null) return false;

        if (!(other instanceof AllocationFilterHbr)) return false;

        final AllocationFilterHbr that = (AllocationFilterHbr) other;

        return id.equals(that.getAlfilterGkey());

    }

    @Override
    public int hashCode() {
        Object id = getAlfilterGkey();

        // The hash changes once alfilterGkey is set, so a filter stored in a hash-based collection
        // before then is no longer found by lookup.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getAlfilterGkey() {
        return alfilterGkey;
    }

    protected void setAlfilterGkey(Long alfilterGkey) {
        this.alfilterGkey = alfilterGkey;
    }

    public Long getAlfilterPkey() {
        return alfilterPkey;
    }

    protected void setAlfilterPkey(Long alfilterPkey) {
        this.alfilterPkey = alfilterPkey;
    }

    public String getAlfilterName() {
        return alfilterName;
    }

    protected void setAlfilterName(String alfilterName) {
        this.alfilterName = alfilterName;
    }

    public Yard getAlfilterYard() {
        return alfilterYard;
    }

    protected void setAlfilterYard(Yard alfilterYard) {
        this.alfilterYard = alfilterYard;
    }

    public SavedPredicate getAlfilterBasePredicate() {
        return alfilterBasePredicate;
    }

    protected void setAlfilterBasePredicate(SavedPredicate alfilterBasePredicate) {
        this.alfilterBasePredicate = alfilterBasePredicate;
    }

    public Set getAlfilterItems() {
        return alfilterItems;
    }

    protected void setAlfilterItems(Set alfilterItems) {
        this.alfilterItems = alfilterItems;
    }

}
