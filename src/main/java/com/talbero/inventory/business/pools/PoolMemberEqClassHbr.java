/*
 * Holds the stored fields of a pool-member equipment-class row: its gkey, class, owning member,
 * and creation and change stamps. The setters are protected, so only subclasses and code in this
 * package can write them. Equality and hashing follow the gkey once one is assigned.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class PoolMemberEqClassHbr extends HibernatingEntity implements Serializable {

    public Serializable getPrimaryKey() {
        return getPooleqclassGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when both carry the same non-null
     * gkey. An unsaved row with a null gkey equals nothing but itself, and instances of any
     * subclass can match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getPooleqclassGkey();
        if (id == null) {
            return false;
        }
        if (!(other instanceof PoolMemberEqClassHbr)) {
            return false;
        }
        PoolMemberEqClassHbr that = (PoolMemberEqClassHbr) other;
        return id.equals(that.getPooleqclassGkey());
    }

    /**
     * Agrees with equals: the gkey's hash when it is set, the identity hash before that. The hash
     * changes when a gkey is assigned, so a row should enter hashed sets only after it has one.
     */
    public int hashCode() {
        Object id = getPooleqclassGkey();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Returned by getPrimaryKey and used by equals and hashCode; null until assigned.
     */
    private Long pooleqclassGkey;

    protected void setPooleqclassGkey(Long pooleqclassGkey) {
        this.pooleqclassGkey = pooleqclassGkey;
    }

    public Long getPooleqclassGkey() {
        return pooleqclassGkey;
    }

    private EquipClassEnum pooleqclassEqClassEnum;

    protected void setPooleqclassEqClassEnum(EquipClassEnum pooleqclassEqClassEnum) {
        this.pooleqclassEqClassEnum = pooleqclassEqClassEnum;
    }

    public EquipClassEnum getPooleqclassEqClassEnum() {
        return pooleqclassEqClassEnum;
    }

    private Date pooleqclassCreated;

    protected void setPooleqclassCreated(Date pooleqclassCreated) {
        this.pooleqclassCreated = pooleqclassCreated;
    }

    public Date getPooleqclassCreated() {
        return pooleqclassCreated;
    }

    private String pooleqclassCreator;

    protected void setPooleqclassCreator(String pooleqclassCreator) {
        this.pooleqclassCreator = pooleqclassCreator;
    }

    public String getPooleqclassCreator() {
        return pooleqclassCreator;
    }

    private Date pooleqclassChanged;

    protected void setPooleqclassChanged(Date pooleqclassChanged) {
        this.pooleqclassChanged = pooleqclassChanged;
    }

    public Date getPooleqclassChanged() {
        return pooleqclassChanged;
    }

    private String pooleqclassChanger;

    protected void setPooleqclassChanger(String pooleqclassChanger) {
        this.pooleqclassChanger = pooleqclassChanger;
    }

    public String getPooleqclassChanger() {
        return pooleqclassChanger;
    }

    /**
     * Owning member. Its operator id feeds the uniqueness message in PoolMemberEqClass, so it must
     * be set before validation runs.
     */
    private PoolMember pooleqclassPoolMember;

    protected void setPooleqclassPoolMember(PoolMember pooleqclassPoolMember) {
        this.pooleqclassPoolMember = pooleqclassPoolMember;
    }

    public PoolMember getPooleqclassPoolMember() {
        return pooleqclassPoolMember;
    }
}
