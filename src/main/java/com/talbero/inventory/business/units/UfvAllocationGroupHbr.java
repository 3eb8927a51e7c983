/*
 * Holds the stored state of a visit-to-group link: key, visit, allocation group and yard. The
 * primary key, equals and hashCode all derive from the key. Setters are protected, so outside code
 * changes links through subclass members such as the constructor and updateUfvAgAllocationGroup.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class UfvAllocationGroupHbr extends HibernatingEntity implements Serializable {

    private Long ufvagGkey;
    private UnitFacilityVisit ufvagUfv;
    private AllocationGroup ufvagAg;
    private Yard ufvagYard;

    /**
     * HibernatingEntity override
     *
     * @see HibernatingEntity#getPrimaryKey()
     */
    public Serializable getPrimaryKey() {
        return getUfvagGkey();
    }

    /**
     * Overridden to compare based on primary key
     */
    @Override
	public boolean equals(Object other) {
        if (this == other) return true;
        Object id = getUfvagGkey();
        // Without a key, an object equals only itself (checked just above). Two unsaved links are
        // unequal even if they share visit and group.
        if (id == null) return false;
        // Any UfvAllocationGroupHbr subclass instance holding the same key counts as equal.
        if (!(other instanceof UfvAllocationGroupHbr)) return false;

        UfvAllocationGroupHbr that = (UfvAllocationGroupHbr) other;
        return (id.equals(that.getUfvagGkey()));
    }

    @Override
	public int hashCode() {
        Object id = getUfvagGkey();
        // Uses the identity hash while unkeyed, matching the identity-only equality that equals
        // applies then.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getUfvagGkey() { return ufvagGkey; }

    protected void setUfvagGkey(Long ufvagGkey) { this.ufvagGkey = ufvagGkey; }

    public UnitFacilityVisit getUfvagUfv() { return ufvagUfv; }

    protected void setUfvagUfv(UnitFacilityVisit ufvagUfv) { this.ufvagUfv = ufvagUfv; }

    public AllocationGroup getUfvagAg() { return ufvagAg; }

    protected void setUfvagAg(AllocationGroup ufvagAg) { this.ufvagAg = ufvagAg; }

    public Yard getUfvagYard() { return ufvagYard; }

    protected void setUfvagYard(Yard ufvagYard) { this.ufvagYard = ufvagYard; }
}
