/*
 * Holds the stored fields of a pool-member equipment-type row: gkey, length, ISO group, height,
 * joined and removed dates, creation and change stamps, and the owning member. The setters are
 * protected, so subclasses and code in this package write them. Equality and hashing follow the
 * gkey once it is assigned, and the joined and removed dates form the window that
 * PoolMemberEquipType.isCurrentlyInUse tests.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class PoolMemberEquipTypeHbr extends HibernatingEntity implements Serializable {

    public Serializable getPrimaryKey() {
        return getPooleqtypeGkey();
    }

    /**
     * Equal when the same object, or when both carry the same non-null gkey. An unsaved row with a
     * null gkey equals only itself, and instances of any subclass can match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getPooleqtypeGkey();
        if (id == null) {
            return false;
        }
        if (!(other instanceof PoolMemberEquipTypeHbr)) {
            return false;
        }
        PoolMemberEquipTypeHbr that = (PoolMemberEquipTypeHbr) other;
        return id.equals(that.getPooleqtypeGkey());
    }

    /**
     * Agrees with equals: the gkey's hash once set, the identity hash before. A row hashed into a
     * set before it gets a gkey will hash differently afterwards.
     */
    public int hashCode() {
        Object id = getPooleqtypeGkey();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Returned by getPrimaryKey and used by equals and hashCode; null until assigned.
     */
    private Long pooleqtypeGkey;

    protected void setPooleqtypeGkey(Long pooleqtypeGkey) {
        this.pooleqtypeGkey = pooleqtypeGkey;
    }

    public Long getPooleqtypeGkey() {
        return pooleqtypeGkey;
    }

    /**
     * Required by PoolMemberEquipType.validateChanges, which reports a missing length as a
     * required-field violation.
     */
    private EquipNominalLengthEnum pooleqtypeLength;

    protected void setPooleqtypeLength(EquipNominalLengthEnum pooleqtypeLength) {
        this.pooleqtypeLength = pooleqtypeLength;
    }

    public EquipNominalLengthEnum getPooleqtypeLength() {
        return pooleqtypeLength;
    }

    /**
     * May be null; validation then shows it as an empty key, and matching in isCurrentlyIncluded
     * fails against any non-null group.
     */
    private EquipIsoGroupEnum pooleqtypeIsoGroup;

    protected void setPooleqtypeIsoGroup(EquipIsoGroupEnum pooleqtypeIsoGroup) {
        this.pooleqtypeIsoGroup = pooleqtypeIsoGroup;
    }

    public EquipIsoGroupEnum getPooleqtypeIsoGroup() {
        return pooleqtypeIsoGroup;
    }

    private EquipNominalHeightEnum pooleqtypeHeight;

    protected void setPooleqtypeHeight(EquipNominalHeightEnum pooleqtypeHeight) {
        this.pooleqtypeHeight = pooleqtypeHeight;
    }

    public EquipNominalHeightEnum getPooleqtypeHeight() {
        return pooleqtypeHeight;
    }

    /**
     * Lower bound of the use window; null leaves it open, and the current time must be strictly
     * after it.
     */
    private Date pooleqtypeJoined;

    protected void setPooleqtypeJoined(Date pooleqtypeJoined) {
        this.pooleqtypeJoined = pooleqtypeJoined;
    }

    public Date getPooleqtypeJoined() {
        return pooleqtypeJoined;
    }

    /**
     * Upper bound of the use window; null leaves it open, and the current time must be strictly
     * before it.
     */
    private Date pooleqtypeRemoved;

    protected void setPooleqtypeRemoved(Date pooleqtypeRemoved) {
        this.pooleqtypeRemoved = pooleqtypeRemoved;
    }

    public Date getPooleqtypeRemoved() {
        return pooleqtypeRemoved;
    }

    private Date pooleqtypeCreated;

    protected void setPooleqtypeCreated(Date pooleqtypeCreated) {
        this.pooleqtypeCreated = pooleqtypeCreated;
    }

    public Date getPooleqtypeCreated() {
        return pooleqtypeCreated;
    }

    private String pooleqtypeCreator;

    protected void setPooleqtypeCreator(String pooleqtypeCreator) {
        this.pooleqtypeCreator = pooleqtypeCreator;
    }

    public String getPooleqtypeCreator() {
        return pooleqtypeCreator;
    }

    private Date pooleqtypeChanged;

    protected void setPooleqtypeChanged(Date pooleqtypeChanged) {
        this.pooleqtypeChanged = pooleqtypeChanged;
    }

    public Date getPooleqtypeChanged() {
        return pooleqtypeChanged;
    }

    private String pooleqtypeChanger;

    protected void setPooleqtypeChanger(String pooleqtypeChanger) {
        this.pooleqtypeChanger = pooleqtypeChanger;
    }

    public String getPooleqtypeChanger() {
        return pooleqtypeChanger;
    }

    /**
     * Owning member. Its operator id is read for the uniqueness message, so it must be set before
     * validation.
     */
    private PoolMember pooleqtypePoolMember;

    protected void setPooleqtypePoolMember(PoolMember pooleqtypePoolMember) {
        this.pooleqtypePoolMember = pooleqtypePoolMember;
    }

    public PoolMember getPooleqtypePoolMember() {
        return pooleqtypePoolMember;
    }
}
