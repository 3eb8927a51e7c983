/*
 * Persistent link between a unit facility visit and a chargeable unit event, identified by
 * unitCueGkey, with protected setters. Two instances are equal when they are the same object or
 * share a non-null gkey. An instance without a gkey equals only itself.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class UnitChargeableUnitEventHbr extends HibernatingEntity implements Serializable {
    private Long unitCueGkey;
    private UnitFacilityVisit unitCueUfv;
    private ChargeableUnitEvent unitCueCue;

    public UnitChargeableUnitEventHbr() {
    }

    public Serializable getPrimaryKey() {
        return this.getUnitCueGkey();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            Object id = this.getUnitCueGkey();
            if (id == null) {
                return false;
            } else if (!(other instanceof UnitChargeableUnitEventHbr)) {
                return false;
            } else {
                UnitChargeableUnitEventHbr that = (UnitChargeableUnitEventHbr)other;
                return id.equals(that.getUnitCueGkey());
            }
        }
    }

    public int hashCode() {
        Object id = this.getUnitCueGkey();
        // Falls back to the identity hash when there is no gkey, so an entity without a key only
        // collides with itself, in line with equals.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getUnitCueGkey() {
        return this.unitCueGkey;
    }

    protected void setUnitCueGkey(Long unitCueGkey) {
        this.unitCueGkey = unitCueGkey;
    }

    public UnitFacilityVisit getUnitCueUfv() {
        return this.unitCueUfv;
    }

    protected void setUnitCueUfv(UnitFacilityVisit unitCueUfv) {
        this.unitCueUfv = unitCueUfv;
    }

    public ChargeableUnitEvent getUnitCueCue() {
        return this.unitCueCue;
    }

    protected void setUnitCueCue(ChargeableUnitEvent unitCueCue) {
        this.unitCueCue = unitCueCue;
    }
}
