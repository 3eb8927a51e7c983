/*
 * Links one pool to one trucking company business unit and carries a banned flag that starts as
 * false. The static find method looks up the single link for a pool and company pair by their
 * keys. The create method builds a new link, saves it, and adds it to the pool's set of links, and
 * the find-or-create method chains the two. Validation reports a violation when another link
 * already has the same pool and company, which keeps the pair lookup down to at most one row.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;

import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

/**
 *  The main entity class. This is a hibernate persistent java class.
 */
@SuppressWarnings( value = {"unchecked", "unused", "rawtypes"})
public class PoolTruckCo extends PoolTruckCoHbr {

    /**
     * Default constructor. Also, initializes some boolean fields.
     */
    public PoolTruckCo() {
        // Objects built through this constructor never start with a null banned flag.
        setPooltrkcoBanned(Boolean.FALSE);
    }

    // Returns null when either argument is null, because both the find and the create step return
    // null in that case.
    public static PoolTruckCo findOrCreatePoolTruckCo(Pool inPool, ScopedBizUnit inTrkc) {
        PoolTruckCo poolTrkc = findPoolTruckCo(inPool, inTrkc);
        if (poolTrkc == null) {
            poolTrkc = createPoolTruckCo(inPool, inTrkc);
        }
        return poolTrkc;
    }

    @Nullable
    public static PoolTruckCo findPoolTruckCo(Pool inPool, ScopedBizUnit inTrkc) {
        // Null inputs short-circuit before any query is built.
        if (inPool == null || inTrkc == null) return null;
        DomainQuery dq = QueryUtils.createDomainQuery("PoolTruckCo")
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLTRKCO_TRUCKING_COMPANY, inTrkc.getBzuGkey()))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLTRKCO_POOL, inPool.getPoolGkey()));
        // The query filters on both keys, so a match is the link for exactly this pair.
        return (PoolTruckCo) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }
    
    @Nullable
    public static PoolTruckCo createPoolTruckCo(Pool inPool, ScopedBizUnit inTrkc) {
        // The same null guard as the find method, so nothing is saved or added for a partial pair.
        if (inPool == null || inTrkc == null) return null;
        PoolTruckCo poolTrkc = new PoolTruckCo();
        poolTrkc.setPooltrkcoPool(inPool);
        poolTrkc.setPooltrkcoTruckingCompany(inTrkc);
        // The new link is saved, then joins the pool's set (its hash code is fixed once it has its key).
        HibernateApi.getInstance().saveOrUpdate(poolTrkc);
        // The pool's set is created lazily the first time a link is added to a pool that has none.
        if (inPool.getPoolTruckCos() == null) {
            inPool.setPoolTruckCos(new HashSet());
        }
        inPool.getPoolTruckCos().add(poolTrkc);
        return poolTrkc;
    }
    
  	@Override
  	@Nullable
  	public BizViolation validateChanges(FieldChanges inChanges) {
  		BizViolation bv = null;
  		
  	    // Uniqueness is judged on the pool and trucking company together. The same company may
  	    // appear in many pools, and a pool may have many companies.
  	    MetafieldIdList uniqueFields = new MetafieldIdList();
        uniqueFields.add(PoolField.POOLTRKCO_POOL);
        uniqueFields.add(PoolField.POOLTRKCO_TRUCKING_COMPANY);
        if (!isUniqueInClass(uniqueFields)) {
        	// The message arguments are the company id, then the pool id. Both references must be
        	// non-null here, or the id lookups throw.
        	bv = BizViolation.createFieldViolation(InventoryPropertyKeys.POOL_NON_UNIQUE_EQUIPMENT, bv, null, getPooltrkcoTruckingCompany().getBzuId(), getPooltrkcoPool().getPoolId());	
        }

  		return bv;
  	}
}
