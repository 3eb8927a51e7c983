/*
 * Holds the stored state of an equipment pool as plain fields with getters and setters: its key
 * and ids, the administrator's contact details, its complex, two life-cycle states and three
 * collections. Pool adds the lookups and rules on top of these fields; for example,
 * findOrCreatePool fills the id, name, complex and both states before saving.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.model.Complex;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of Pool; behaviour lives in the subclass.
 */
public abstract class PoolHbr extends HibernatingEntity implements Serializable {

    /**
     * Key answered by getPrimaryKey, so this value, not poolId, is the entity's identity.
     */
    private Long poolGkey;
    private String poolId;
    private String poolName;
    private String poolTag;
    private String poolAdminName;
    private String poolAdminEmail;
    private String poolAdminFax;
    private String poolAdminPhone;
    private String poolAdminMobile;
    private Complex poolComplex;
    /**
     * There are two separate states here: Pool.getLifeCycleState and setLifeCycleState read and
     * write only poolLifeCycleState, never the administrator's one.
     */
    private LifeCycleStateEnum poolAdminLifeCycleState;
    private LifeCycleStateEnum poolLifeCycleState;
    /**
     * All three collections are raw Sets, so callers cast the elements, as Pool.truckCoAuthorized
     * does with PoolTruckCo.
     */
    private Set poolMembers;
    private Set poolEquipment;
    /**
     * In Pool.truckCoAuthorized a null or empty set lets every trucking company use the pool;
     * otherwise the company must be one of the entries, compared by reference.
     */
    private Set poolTruckCos;

    /**
     * Answers the gkey as the primary key; poolId is a separate natural field, and Pool.findPool
     * queries by it.
     */
    public Serializable getPrimaryKey() {
        return getPoolGkey();
    }

    public Long getPoolGkey() {
        return poolGkey;
    }

    public void setPoolGkey(Long inValue) {
        poolGkey = inValue;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String inValue) {
        poolId = inValue;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String inValue) {
        poolName = inValue;
    }

    public String getPoolTag() {
        return poolTag;
    }

    public void setPoolTag(String inValue) {
        poolTag = inValue;
    }

    public String getPoolAdminName() {
        return poolAdminName;
    }

    public void setPoolAdminName(String inValue) {
        poolAdminName = inValue;
    }

    public String getPoolAdminEmail() {
        return poolAdminEmail;
    }

    public void setPoolAdminEmail(String inValue) {
        poolAdminEmail = inValue;
    }

    public String getPoolAdminFax() {
        return poolAdminFax;
    }

    public void setPoolAdminFax(String inValue) {
        poolAdminFax = inValue;
    }

    public String getPoolAdminPhone() {
        return poolAdminPhone;
    }

    public void setPoolAdminPhone(String inValue) {
        poolAdminPhone = inValue;
    }

    public String getPoolAdminMobile() {
        return poolAdminMobile;
    }

    public void setPoolAdminMobile(String inValue) {
        poolAdminMobile = inValue;
    }

    public Complex getPoolComplex() {
        return poolComplex;
    }

    public void setPoolComplex(Complex inValue) {
        poolComplex = inValue;
    }

    public LifeCycleStateEnum getPoolAdminLifeCycleState() {
        return poolAdminLifeCycleState;
    }

    public void setPoolAdminLifeCycleState(LifeCycleStateEnum inValue) {
        poolAdminLifeCycleState = inValue;
    }

    public LifeCycleStateEnum getPoolLifeCycleState() {
        return poolLifeCycleState;
    }

    public void setPoolLifeCycleState(LifeCycleStateEnum inValue) {
        poolLifeCycleState = inValue;
    }

    public Set getPoolMembers() {
        return poolMembers;
    }

    public void setPoolMembers(Set inValue) {
        poolMembers = inValue;
    }

    public Set getPoolEquipment() {
        return poolEquipment;
    }

    public void setPoolEquipment(Set inValue) {
        poolEquipment = inValue;
    }

    public Set getPoolTruckCos() {
        return poolTruckCos;
    }

    public void setPoolTruckCos(Set inValue) {
        poolTruckCos = inValue;
    }
}
