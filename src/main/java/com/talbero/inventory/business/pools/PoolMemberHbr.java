/*
 * Holds one pool member as an abstract persistent base: a generated key, a lifecycle state, audit
 * stamps for creation and change, references to its pool and equipment operator, and two untyped
 * sets of equipment types and equipment classes. Identity rests on the generated key. `equals` and
 * `hashCode` fall back to object identity until that key is set, and switch to the key afterwards.
 * Only the lifecycle state has a public setter. Every other field is changed through protected
 * setters, so subclasses or same-package code do the writing.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@SuppressWarnings( value = {"unchecked"})
public abstract class PoolMemberHbr extends HibernatingEntity implements Serializable{


    // Default constructor
    public PoolMemberHbr(){
    }

    // implementation for primary key methods
    public Serializable getPrimaryKey() {
        // The primary key is the generated key itself, so it is null until the entity has been
        // given one.
        return getPoolmbrGkey();
    }

    // Note: this has to be done differently for each concrete class.
    public boolean equals(Object other) {
        // Same-instance check first, so an unsaved entity (null key) is still equal to itself.
        if (this == other) {
            return true;
        }
        Object id = getPoolmbrGkey();
        // Without a key there is nothing to compare, so an unsaved member equals no other object,
        // even another unsaved member.
        if (id == null) {
            return false;
        }
        // The check accepts any subclass of this base, so two different member subclasses holding
        // the same key compare equal.
        if (!(other instanceof PoolMemberHbr)) {
            return false;
        }
        final PoolMemberHbr that = (PoolMemberHbr) other;
        // Example: two separately loaded instances both with key 42 are equal, because only the
        // keys are compared.
        return id.equals(that.getPoolmbrGkey());
    }

    public int hashCode() {
        Object id = getPoolmbrGkey();
        // The hash switches from identity to the key's hash once the key is set. A member added to
        // a hash-based set before it gets its key may therefore sit in the wrong bucket
        // afterwards.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /*-------------------
     * simple fields
     *-------------------*/

    private Long poolmbrGkey;
    public Long getPoolmbrGkey()                       { return poolmbrGkey;}
    // Protected, so the key cannot be assigned by code outside this package and its subclasses.
    protected void setPoolmbrGkey(Long poolmbrGkey) { this.poolmbrGkey = poolmbrGkey; }

    private LifeCycleStateEnum poolmbrLifeCycleState;
    public LifeCycleStateEnum getPoolmbrLifeCycleState()                       { return poolmbrLifeCycleState;}
    // This is the only public setter here, so the lifecycle state is the one field outside callers
    // can change directly.
    public void setPoolmbrLifeCycleState(LifeCycleStateEnum poolmbrLifeCycleState) { this.poolmbrLifeCycleState = poolmbrLifeCycleState; }

    private Date poolmbrCreated;
    public Date getPoolmbrCreated()                       { return poolmbrCreated;}
    protected void setPoolmbrCreated(Date poolmbrCreated) { this.poolmbrCreated = poolmbrCreated; }

    private String poolmbrCreator;
    public String getPoolmbrCreator()                       { return poolmbrCreator;}
    protected void setPoolmbrCreator(String poolmbrCreator) { this.poolmbrCreator = poolmbrCreator; }

    private Date poolmbrChanged;
    public Date getPoolmbrChanged()                       { return poolmbrChanged;}
    protected void setPoolmbrChanged(Date poolmbrChanged) { this.poolmbrChanged = poolmbrChanged; }

    private String poolmbrChanger;
    public String getPoolmbrChanger()                       { return poolmbrChanger;}
    protected void setPoolmbrChanger(String poolmbrChanger) { this.poolmbrChanger = poolmbrChanger; }

    /*--------------------------
     * references to other classes
     *--------------------------*/

    private Pool poolmbrPool;
    public Pool                 getPoolmbrPool()                           { return poolmbrPool;}    protected void setPoolmbrPool(Pool poolmbrPool) { this.poolmbrPool = poolmbrPool; }

    private ScopedBizUnit poolmbrEqOper;
    // The equipment operator is a business unit reference. The exporter reads its id through this
    // link.
    public ScopedBizUnit                 getPoolmbrEqOper()                           { return poolmbrEqOper;}    protected void setPoolmbrEqOper(ScopedBizUnit poolmbrEqOper) { this.poolmbrEqOper = poolmbrEqOper; }

    /*--------------------------
     * collection fields
     *--------------------------*/

    private Set poolmbrEquipTypes;
    // Raw Set, so the element type is not fixed by this class. Callers must cast the elements they
    // read.
    public Set                 getPoolmbrEquipTypes()                           { return poolmbrEquipTypes;}    protected void setPoolmbrEquipTypes(Set poolmbrEquipTypes) { this.poolmbrEquipTypes = poolmbrEquipTypes; }

    private Set poolmbrEqClasses;
    public Set                 getPoolmbrEqClasses()                           { return poolmbrEqClasses;}    protected void setPoolmbrEqClasses(Set poolmbrEqClasses) { this.poolmbrEqClasses = poolmbrEqClasses; }

    // end class
}
