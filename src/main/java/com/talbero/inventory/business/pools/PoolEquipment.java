package com.talbero.inventory.business.pools;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;
import com.talbero.inventory.business.units.EquipmentState;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PoolEquipment extends PoolEquipmentHbr implements Auditable {

    /**
     * Finds or creates a PoolEquipment associator.
     *
     * @param inPool      Pool.
     * @param inEquipment Equipment
     * @return PoolEquipment
     */
    public static PoolEquipment findOrCreatePoolEquipment(Pool inPool, Equipment inEquipment) {
        PoolEquipment poolEquipment = findPoolEquipment(inPool, inEquipment);
        if (poolEquipment == null) {
            poolEquipment = createPoolEquipment(inPool, inEquipment);
        }
        return poolEquipment;
    }

    @Nullable
    public static PoolEquipment findPoolEquipment(Pool inPool, Equipment inEquipment) {
        // Matches on primary keys, so both arguments must be saved entities with a key.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolEquipment").
                addDqPredicate(PredicateFactory.eq(PoolField.POOLEQ_EQUIPMENT, inEquipment.getPrimaryKey())).
                addDqPredicate(PredicateFactory.eq(PoolField.POOLEQ_POOL, inPool.getPrimaryKey()));

        // A failed lookup (more than one match) is passed on to the caller; only no match returns null.
        return (PoolEquipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }


    /**
     * Creates a PoolEquipment entity
     *
     * @param inPool      Pool
     * @param inEquipment Equipment
     * @return PoolEquipment
     */
    public static PoolEquipment createPoolEquipment(Pool inPool, Equipment inEquipment) {
        PoolEquipment poolEquipment = new PoolEquipment();
        poolEquipment.setPooleqEquipment(inEquipment);
        // The joined date is set at creation. The active count only includes rows with a joined
        // date, so a new association counts at once.
        poolEquipment.setPooleqJoined(ArgoUtils.timeNow());
        poolEquipment.setPooleqPool(inPool);
        // A pool may have no set yet. Create and attach one so the pool's in-memory association
        // holds the new entry alongside the saved row.
        Set poolEqSet = inPool.getPoolEquipment();
        if (poolEqSet == null) {
            poolEqSet = new HashSet();
            inPool.setPoolEquipment(poolEqSet);
        }
        HibernateApi.getInstance().save(poolEquipment);
        poolEqSet.add(poolEquipment);
        return poolEquipment;
    }

    private int getActivePoolEquipmentCount(Complex inComplex) throws BizViolation {

        // Without a complex there is nothing to count. The caller returns this violation and skips
        // every other check.
        if (inComplex == null) {
            throw BizViolation.create(InventoryPropertyKeys.NO_COMPLEX, null, null);

        }

        // Counts associations across all active pools of the complex, not just this pool. Removed
        // rows and rows with no joined date are excluded.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolEquipment").
                addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(
                        PoolField.POOLEQ_POOL, PoolField.POOL_COMPLEX), inComplex.getCpxGkey())).
                addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.getCompoundMetafieldId(
                        PoolField.POOLEQ_POOL, PoolField.POOL_ADMIN_LIFE_CYCLE_STATE), LifeCycleStateEnum.ACTIVE)).
                addDqPredicate(PredicateFactory.isNull(PoolField.POOLEQ_REMOVED)).
                addDqPredicate(PredicateFactory.isNotNull(PoolField.POOLEQ_JOINED));


        return HibernateApi.getInstance().findCountByDomainQuery(dq);


    }


    /**
     * Used to verify that a Pool Equipment can currently be added to a Pool.
     *
     * @param inChanges field changes.
     * @return BizViolation - Any errors are returned as an exception by this value. Null return is success
     */
    @Override
    @Nullable
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = null;

        // Check if the number of active pool equipments is greater than or equal to the maximum number of
        // equipments allowed by configuration. If so raise a business violation
        int poolEquipmentCount = 0;
        try {
            poolEquipmentCount = getActivePoolEquipmentCount(ContextHelper.getThreadComplex());
        } catch (BizViolation inBizViolation) {
            return inBizViolation;
        }
        // The limit is read per user context. Example: with a limit of 100 and 100 active rows,
        // the check fails, since equality already counts as reached.
        long poolEquipmentCountLimit = InventoryConfig.POOL_EQUIPMENT_COUNT_LIMIT.getValue(ContextHelper.getThreadUserContext());

        if (poolEquipmentCount >= poolEquipmentCountLimit) {
            bv = BizViolation.create(InventoryPropertyKeys.POOL__EQ_COUNT_LIMIT_EXCEEDED, null,
                    Long.valueOf(poolEquipmentCountLimit), null, null);
        }


        // Use isUniqueInClass on the entity to validate that the pool/equipment pair is unique.
        MetafieldIdList uniqueFields = new MetafieldIdList();
        uniqueFields.add(PoolField.POOLEQ_POOL);
        uniqueFields.add(PoolField.POOLEQ_EQUIPMENT);

        // Each later violation is created with the earlier one as its cause. All failed checks are
        // returned together, not just the last.
        if (!isUniqueInClass(uniqueFields)) {
            bv = BizViolation.createFieldViolation(InventoryPropertyKeys.POOL_NON_UNIQUE_EQUIPMENT, bv, null, getPooleqEquipment().getEqIdFull(), getPooleqPool().getPoolId());
        }


        // Verify that the controlling operator is in the pool.
        ScopedBizUnit controllingParty = EquipmentState.getEqOperator(getPooleqEquipment());

        // Equipment with no operator passes without a membership check.
        if (controllingParty != null) {   // If the equipment has an operator.

            PoolMember poolMember = PoolMember.findPoolMember(getPooleqPool(), controllingParty);
            // Is operator a member of pool?
            if (poolMember == null) { // Not a member of pool - Error
                bv = BizViolation.create(InventoryPropertyKeys.POOL__EQ_OPERATOR_IS_NOT_A_MEMBER_OF_THAT_POOL, bv,
                        getPooleqEquipment().getEqIdFull(), getPooleqPool().getPoolId(), null);
            }
        }            // else do nothing, no operator exists.

        return bv;

    } // validateChanges

    /**
     * Returns whether the current time lies after the joined date and before the removed date,
     * where a missing date does not restrict.
     */
    boolean isCurrentlyInUse() {
        Date joined = getPooleqJoined();
        Date removed = getPooleqRemoved();
        Date currentDate = TimeUtils.getCurrentTime();
        // Both bounds are strict. At exactly the joined or removed instant the equipment is not in
        // use.
        return ((joined == null || currentDate.after(joined)) && (removed == null || currentDate.before(removed)));
    }

    @Override
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Every audit event is kept unchanged.
        return inAuditEvent;
    }

    public static PoolEquipment hydrate(@NotNull Serializable inPrimaryKey) {
        // Loads by primary key, the gkey returned by getPrimaryKey.
        return (PoolEquipment) HibernateApi.getInstance().load(PoolEquipment.class, inPrimaryKey);
    }

} // PoolEquipment
