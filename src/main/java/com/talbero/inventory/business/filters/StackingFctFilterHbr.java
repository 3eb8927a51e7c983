/*
 * Holds the persisted state of a stacking filter as private fields with public getters and
 * protected setters, so only subclasses and classes in this package can change it. Identity rests
 * on the gkey alone: getPrimaryKey, equals and hashCode all read it, and none of the other fields
 * take part.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Set;

public abstract class StackingFctFilterHbr extends HibernatingEntity implements Serializable {

    /**
     * The primary key is the gkey, not the pkey.
     */
    public Serializable getPrimaryKey() {
        return this.getStkfctfilterGkey();
    }

    /**
     * Two filters are equal only when they are the same object or both carry the same non-null
     * gkey. A filter whose gkey is still null equals nothing but itself, and its name, yard and
     * items never affect the result.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        Object id = this.getStkfctfilterGkey();
        if (id == null) return false;
        if (!(o instanceof StackingFctFilterHbr)) return false;
        StackingFctFilterHbr that = (StackingFctFilterHbr)o;
        return id.equals(that.getStkfctfilterGkey());
    }

    /**
     * Uses the identity hash while the gkey is null and the gkey's hash once it is set (for
     * example, 42L hashes to 42). The value therefore changes when a gkey is assigned, and an
     * instance put in a hash-based collection before then sits under its old hash.
     */
    public int hashCode() {
        Object id = this.getStkfctfilterGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * @return the stkfctfilterGkey
     */
    public Long getStkfctfilterGkey() {
        return stkfctfilterGkey;
    }

    /**
     * @param inStkfctfilterGkey the stkfctfilterGkey to set
     */
    protected void setStkfctfilterGkey(Long inStkfctfilterGkey) {
        stkfctfilterGkey = inStkfctfilterGkey;
    }
    private Long stkfctfilterGkey;


    /**
     * @return the stkfctfilterPkey
     */
    public Long getStkfctfilterPkey() {
        return stkfctfilterPkey;
    }

    /**
     * @param inStkfctfilterPkey the stkfctfilterPkey to set
     */
    protected void setStkfctfilterPkey(Long inStkfctfilterPkey) {
        stkfctfilterPkey = inStkfctfilterPkey;
    }
    private Long stkfctfilterPkey;

    /**
     * @return the stkfctfilterName
     */
    public String getStkfctfilterName() {
        return stkfctfilterName;
    }

    /**
     * @param inStkfctfilterName the stkfctfilterName to set
     */
    protected void setStkfctfilterName(String inStkfctfilterName) {
        stkfctfilterName = inStkfctfilterName;
    }
    private String stkfctfilterName;

    /**
     * @return the stkfctfilterFactor
     */
    public String getStkfctfilterFactor() {
        return stkfctfilterFactor;
    }

    /**
     * @param inStkfctfilterFactor the stkfctfilterFactor to set
     */
    protected void setStkfctfilterFactor(String inStkfctfilterFactor) {
        stkfctfilterFactor = inStkfctfilterFactor;
    }
    private String stkfctfilterFactor;

    /**
     * @return the stkfctfilterYard
     */
    public Yard getStkfctfilterYard() {
        return stkfctfilterYard;
    }

    /**
     * @param inStkfctfilterYard the stkfctfilterYard to set
     */
    protected void setStkfctfilterYard(Yard inStkfctfilterYard) {
        stkfctfilterYard = inStkfctfilterYard;
    }
    private Yard stkfctfilterYard;

    /**
     * @return the stkfctfilterBasePredicate
     */
    public SavedPredicate getStkfctfilterBasePredicate() {
        return stkfctfilterBasePredicate;
    }

    /**
     * @param inStkfctfilterBasePredicate the stkfctfilterBasePredicate to set
     */
    protected void setStkfctfilterBasePredicate(SavedPredicate inStkfctfilterBasePredicate) {
        stkfctfilterBasePredicate = inStkfctfilterBasePredicate;
    }
    private SavedPredicate stkfctfilterBasePredicate;

    /**
     * @return the stkfctfilterItems
     */
    public Set getStkfctfilterItems() {
        return stkfctfilterItems;
    }

    /**
     * @param inStkfctfilterItems the stkfctfilterItems to set
     */
    protected void setStkfctfilterItems(Set inStkfctfilterItems) {
        stkfctfilterItems = inStkfctfilterItems;
    }
    /**
     * A raw Set with no element type; nothing in this class checks what it holds.
     */
    private Set stkfctfilterItems;

}
