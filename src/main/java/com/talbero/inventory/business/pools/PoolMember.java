/*
 * Records one equipment operator's membership in a pool, with the equipment classes and equipment
 * types that operator may use there. Callers normally go through findOrCreatePoolMember. It
 * queries by pool and operator, and only when nothing is found does it build, save and attach a
 * new member to the pool's member set. validateChanges requires the operator to be a line operator
 * or an equipment operator, and requires each pool–operator pair to occur once, which is the same
 * pair the lookup keys on. includesEqClass and includesEqType answer whether the member covers a
 * given class, or a given length, ISO group and height; the type check also requires the current
 * time to fall in that type's date window.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PoolMember extends PoolMemberHbr implements IObsoleteable, Auditable {


    /**
     * New members start ACTIVE, so a member counts as in use until its state is changed through
     * setLifeCycleState.
     */
    public PoolMember() {
        setPoolmbrLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * The lookup runs first, so a second call with the same pool and operator returns the stored
     * member rather than a duplicate that validateChanges would reject; inPoolMbrEqCls is used
     * only when a member is created.
     */
    public static PoolMember findOrCreatePoolMember(Pool inPool, ScopedBizUnit inScopeOper, Set inPoolMbrEqCls) {
        PoolMember poolMember = findPoolMember(inPool, inScopeOper);
        if (poolMember == null) {
            poolMember = createPoolMember(inPool, inScopeOper, inPoolMbrEqCls);
        }
        return poolMember;
    }

    @Nullable
    public static PoolMember findPoolMember(Pool inPool, ScopedBizUnit inScopeOper) {
        DomainQuery dq = QueryUtils.createDomainQuery(PoolMember.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_POOL, inPool.getPoolGkey()))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_EQ_OPER, inScopeOper.getBzuGkey()));
        try {
            return (PoolMember) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        } catch (Exception e) {
            return null;
        }
    }

    public static PoolMember createPoolMember(Pool inPool, ScopedBizUnit inScopeOper, Set inPoolmbrEqCls) {
        PoolMember poolMember = new PoolMember();
        poolMember.setPoolmbrEqClasses(inPoolmbrEqCls);
        poolMember.setPoolmbrPool(inPool);
        poolMember.setPoolmbrEqOper(inScopeOper);
        // A pool whose member set was never filled has a null set, so one is created and put on
        // the pool to make the new member reachable from it at once.
        Set poolMembers = inPool.getPoolMembers();
        if (poolMembers == null) {
            poolMembers = new HashSet();
            inPool.setPoolMembers(poolMembers);
        }
        HibernateApi.getInstance().save(poolMember);
        poolMembers.add(poolMember);
        return poolMember;
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setPoolmbrLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getPoolmbrLifeCycleState();
    }


    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // The operator rule is checked only when the operator field is part of this change, so
        // edits to other fields do not re-check it.
        if (inChanges.hasFieldChange(PoolField.POOLMBR_EQ_OPER)) {
            ScopedBizUnit opr = getPoolmbrEqOper();

            // Passes when the operator has the line-operator role or is flagged as an equipment
            // operator; a null operator is not reported here. Each violation is chained onto the
            // earlier bv, so several can be returned together.
            if (opr != null && !(BizRoleEnum.LINEOP.equals(opr.getBzuRole())) && !opr.getBzuIsEqOperator()) {
                bv = BizViolation.create(InventoryPropertyKeys.POOL__MEMBERSHIP_RESTRICTED_TO_EQOPERATOR, bv);
            }
        }
        MetafieldIdList uniqueFields = new MetafieldIdList();
        uniqueFields.add(PoolField.POOLMBR_POOL);
        uniqueFields.add(PoolField.POOLMBR_EQ_OPER);
        // Uniqueness is checked on every change, not only operator changes; the message gets the
        // operator id and then the pool id.
        if (!isUniqueInClass(uniqueFields)) {
            bv = BizViolation.createFieldViolation(InventoryPropertyKeys.POOL_NON_UNIQUE_MEMBER, bv, null, getPoolmbrEqOper().getBzuId(), getPoolmbrPool().getPoolId());
        }

        return bv;
    }

    public boolean includesEqClass(EquipClassEnum inEqClass) {
        boolean included = false;
        // Only presence in the class set counts here; unlike includesEqType, no date window is
        // applied.
        Set eqClasses = getPoolmbrEqClasses();
        Iterator it = eqClasses.iterator();
        while (it.hasNext()) {
            PoolMemberEqClass eqClass = (PoolMemberEqClass) it.next();
            if (inEqClass.equals(eqClass.getPooleqclassEqClassEnum())) {
                included = true;
                break;
            }
        }
        return included;
    }

    public boolean includesEqType(EquipNominalLengthEnum inEqLength, EquipIsoGroupEnum inEqGroup, EquipNominalHeightEnum inEqHeight) {
        boolean included = false;
        // Each type is asked through isCurrentlyIncluded. An exact match on length, group and
        // height whose removed date has already passed therefore still gives false.
        Set eqTypes = getPoolmbrEquipTypes();
        Iterator it = eqTypes.iterator();
        while (it.hasNext()) {
            PoolMemberEquipType eqType = (PoolMemberEquipType) it.next();
            if (eqType.isCurrentlyIncluded(inEqLength, inEqGroup, inEqHeight)) {
                included = true;
                break;
            }
        }
        return included;
    }

    /**
     * Table key of the equipment class collection.
     *
     * @return GKey of Pool Member
     */
    public Long getPoolmbrEqClassTableKey() {
        return getPoolmbrGkey();
    }

    /**
     * Table key of the equipment type collection.
     *
     * @return GKey of Pool Member
     */
    public Long getPoolmbrEqTypeTableKey() {
        return getPoolmbrGkey();
    }

    /**
     * Audits all fields; the audit event is returned unchanged.
     *
     * @param inAuditEvent An audit event object ready to be constructed.
     *
     * @return the given audit event
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    public static PoolMember hydrate(Serializable inPrimaryKey) {
        return (PoolMember) HibernateApi.getInstance().load(PoolMember.class, inPrimaryKey);
    }
}
