package com.talbero.inventory.business.pools;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.PoolField;

import java.util.List;

/**
 * An equipment pool: line operators that share equipment, with its administrator and the trucking companies
 * allowed to use it.
 */
public class Pool extends PoolHbr {

    public static Pool findPool(String inPoolId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Pool").addDqPredicate(PredicateFactory.eq(PoolField.POOL_ID, inPoolId));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : (Pool) found.get(0);
    }

    public static Pool findOrCreatePool(String inPoolId, String inPoolName) {
        Pool pool = findPool(inPoolId);
        if (pool == null) {
            pool = new Pool();
            pool.setPoolId(inPoolId);
            pool.setPoolName(inPoolName);
            pool.setPoolLifeCycleState(LifeCycleStateEnum.ACTIVE);
            pool.setPoolAdminLifeCycleState(LifeCycleStateEnum.ACTIVE);
            pool.setPoolComplex(ContextHelper.getThreadComplex());
            HibernateApi.getInstance().save(pool);
        }
        return pool;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getPoolLifeCycleState();
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setPoolLifeCycleState(inLifeCycleState);
    }

    /**
     * True when the trucking company may use the pool's equipment: the pool has no trucking company list, or the
     * company is on it.
     */
    public boolean truckCoAuthorized(ScopedBizUnit inTruckCo) {
        if (getPoolTruckCos() == null || getPoolTruckCos().isEmpty()) {
            return true;
        }
        for (Object o : getPoolTruckCos()) {
            if (((PoolTruckCo) o).getPooltrkcoTruckingCompany() == inTruckCo) {
                return true;
            }
        }
        return false;
    }
}
