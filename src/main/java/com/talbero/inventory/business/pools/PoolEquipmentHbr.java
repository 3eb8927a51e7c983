/*
 * Holds the persisted state of a link between one equipment and one pool: a generated key, the
 * join and removal dates, audit stamps, and the two references. Identity is based only on the
 * generated key: equals and hashCode both read it and fall back to object identity while it is
 * null. All setters are protected, so values can only be changed from this class hierarchy or the
 * package.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Hibernating entity class for the <code>PoolEquipment</code> domain model.
 */
public abstract class PoolEquipmentHbr extends HibernatingEntity implements Serializable {

    @Override
    public Serializable getPrimaryKey() {
        return getPooleqGkey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // An entity without a key equals only itself. Two unsaved instances for the same pool and
        // equipment are therefore never equal.
        Object id = getPooleqGkey();

        if (id == null) {
            return false;
        }

        // The test uses this base class rather than an exact class, so any two subclass instances
        // with the same key compare equal.
        if (! (other instanceof PoolEquipmentHbr)) {
            return false;
        }

        PoolEquipmentHbr that = (PoolEquipmentHbr) other;

        return id.equals(that.getPooleqGkey());
    } // equals

    @Override
    public int hashCode() {
        Object id = getPooleqGkey();

        // The hash switches from the identity hash to the key's hash once the key is first set, so
        // the value changes at that point.
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }

    /**
     * The generic primary key.
     */
    private Long  pooleqGkey;

    public Long getPooleqGkey() {
        return pooleqGkey;
    }

    protected void setPooleqGkey(Long pooleqGkey) {
        this.pooleqGkey = pooleqGkey;
    }


    /**
     * The date when the <code>Equipment</code> joined the <code>Pool</code>.
     */
    private Date                  pooleqJoined;

    /**
     * A null join date places no lower limit on when the link counts as in use.
     */
    public Date getPooleqJoined() {
        return pooleqJoined;
    }

    protected void setPooleqJoined(Date pooleqJoined) {
        this.pooleqJoined = pooleqJoined;
    }


    /**
     * The date when the <code>Equipment</code> was removed from the <code>Pool</code>.
     */
    private Date                  pooleqRemoved;

    /**
     * A null removal date means the link has no end. The active count in the subclass counts only
     * links where this is null.
     */
    public Date getPooleqRemoved() {
        return pooleqRemoved;
    }

    protected void setPooleqRemoved(Date pooleqRemoved) {
        this.pooleqRemoved = pooleqRemoved;
    }


    /**
     * Creation and last-change timestamps, plus the user strings recorded with them.
     */
    private Date                  pooleqCreated;
    private String                pooleqCreator;
    private Date                  pooleqChanged;
    private String                pooleqChanger;


    public Date getPooleqCreated() {
        return pooleqCreated;
    }

    protected void setPooleqCreated(Date pooleqCreated) {
        this.pooleqCreated = pooleqCreated;
    }

    public String getPooleqCreator() {
        return pooleqCreator;
    }

    protected void setPooleqCreator(String pooleqCreator) {
        this.pooleqCreator = pooleqCreator;
    }

    public Date getPooleqChanged() {
        return pooleqChanged;
    }

    protected void setPooleqChanged(Date pooleqChanged) {
        this.pooleqChanged = pooleqChanged;
    }

    public String getPooleqChanger() {
        return pooleqChanger;
    }

    protected void setPooleqChanger(String pooleqChanger) {
        this.pooleqChanger = pooleqChanger;
    }


    /// Associations ///

    /**
     * The equipment in the pool.
     */
    private Equipment             pooleqEquipment;

    /**
     * The equipment this link joins to its pool. It is also one half of the pool/equipment pair
     * checked for uniqueness.
     */
    public Equipment getPooleqEquipment() {
        return pooleqEquipment;
    }

    protected void setPooleqEquipment(Equipment pooleqEquipment) {
        this.pooleqEquipment = pooleqEquipment;
    }


    /**
     * The pool the equipment belongs to.
     */
    private Pool                  pooleqPool;

    public Pool getPooleqPool() {
        return pooleqPool;
    }

    protected void setPooleqPool(Pool pooleqPool) {
        this.pooleqPool = pooleqPool;
    }

} // PoolEquipmentHbr
