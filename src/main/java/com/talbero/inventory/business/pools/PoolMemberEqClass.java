/*
 * Stores one equipment class allowed for a pool member. findOrCreatePoolMemberEqClass looks up the
 * pair of member gkey and class. Only when nothing is found does it create and save a row and add
 * it to the member's class set, which PoolMember.includesEqClass later scans. validateChanges
 * rejects a second row with the same member and class.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PoolMemberEqClass extends PoolMemberEqClassHbr implements Auditable {

    /**
     * Looking up before creating keeps the member–class pair unique, as validateChanges requires,
     * and makes repeated calls return the stored row.
     */
    public static PoolMemberEqClass findOrCreatePoolMemberEqClass(PoolMember inPoolMember, EquipClassEnum inEqClassEnum) {
        PoolMemberEqClass poolMemberEqClass = findPoolMemberEqClass(inPoolMember, inEqClassEnum);
        if (poolMemberEqClass == null) {
            poolMemberEqClass = createPoolMemberEqClass(inPoolMember, inEqClassEnum);
        }
        return poolMemberEqClass;
    }

    @Nullable
    public static PoolMemberEqClass findPoolMemberEqClass(PoolMember inPoolMember, EquipClassEnum inEqClassEnum) {
        // Matches the member's gkey and the class. Any exception from the unique lookup is caught
        // and gives null, just as no match does.
        DomainQuery dq = QueryUtils.createDomainQuery(PoolMemberEqClass.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQCLASS_POOL_MEMBER, inPoolMember.getPoolmbrGkey()))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQCLASS_EQ_CLASS_ENUM, inEqClassEnum));

        try {
            return (PoolMemberEqClass) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        } catch (Exception e) {
            return null;
        }
    }

    public static PoolMemberEqClass createPoolMemberEqClass(PoolMember inPoolMember, EquipClassEnum inEqClassEnum) {
        PoolMemberEqClass poolMemberEqClass = new PoolMemberEqClass();
        poolMemberEqClass.setPooleqclassPoolMember(inPoolMember);
        poolMemberEqClass.setPooleqclassEqClassEnum(inEqClassEnum);
        // A member with no class set yet gets a new one, so the row is visible at once to
        // includesEqClass.
        Set eqClasses = inPoolMember.getPoolmbrEqClasses();
        if (eqClasses == null) {
            eqClasses = new HashSet();
            inPoolMember.setPoolmbrEqClasses(eqClasses);
        }
        // Saving comes before adding. If save assigns the gkey, the row enters the HashSet under
        // the gkey-based hash from PoolMemberEqClassHbr rather than its identity hash, and stays
        // findable in the set afterwards.
        HibernateApi.getInstance().save(poolMemberEqClass);
        eqClasses.add(poolMemberEqClass);
        return poolMemberEqClass;
    }


    @Nullable
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Starts from null, with no parent result, so uniqueness is the only rule checked. The
        // message gets the class and the id of the member's operator, which therefore must be set.
        BizViolation bv = null;
        MetafieldIdList uniqueFields = new MetafieldIdList();
        uniqueFields.add(PoolField.POOLEQCLASS_POOL_MEMBER);
        uniqueFields.add(PoolField.POOLEQCLASS_EQ_CLASS_ENUM);

        if (!isUniqueInClass(uniqueFields)) {
            bv = BizViolation.createFieldViolation(InventoryPropertyKeys.POOL_NON_UNIQUE_EQ_CLASS, bv, null, getPooleqclassEqClassEnum(), getPooleqclassPoolMember().getPoolmbrEqOper().getBzuId());
        }
        return bv;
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
}
