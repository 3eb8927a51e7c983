/*
 * Stores one equipment type, given by nominal length, ISO group and height, that a pool member may
 * use, with joined and removed dates bounding when it applies. findOrCreatePoolMemberEquipType
 * queries by member and the three values. Only when none exists does it create the row, stamp the
 * joined time, save it and add it to the member's type set. PoolMember.includesEqType walks that
 * set and calls isCurrentlyIncluded, which needs all three values to match exactly and then checks
 * the date window through isCurrentlyInUse. validateChanges requires a length and a unique
 * member–type combination.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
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
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PoolMemberEquipType extends PoolMemberEquipTypeHbr implements Auditable {

    /**
     * The lookup runs first, so a repeated call with the same member, length, group and height
     * returns the stored row rather than creating another.
     */
    public static PoolMemberEquipType findOrCreatePoolMemberEquipType(PoolMember inPoolMember, EquipNominalLengthEnum inEqLength, EquipIsoGroupEnum inIsoGroup, EquipNominalHeightEnum inEqHeight) {
        PoolMemberEquipType poolMemberEquipType = findPoolMemberEquipType(inPoolMember, inEqLength, inIsoGroup, inEqHeight);
        if (poolMemberEquipType == null) {
            poolMemberEquipType = createPoolMemberEquipType(inPoolMember, inEqLength, inIsoGroup, inEqHeight);
        }
        return poolMemberEquipType;
    }

    @Nullable
    public static PoolMemberEquipType findPoolMemberEquipType(PoolMember inPoolMember, EquipNominalLengthEnum inEqLength, EquipIsoGroupEnum inIsoGroup, EquipNominalHeightEnum inEqHeight) {

        // All four fields must be equal for a match. Any exception from the unique lookup is
        // caught and gives null, the same result as no match.
        DomainQuery dq = QueryUtils.createDomainQuery(PoolMemberEquipType.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQTYPE_POOL_MEMBER, inPoolMember.getPoolmbrGkey()))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQTYPE_LENGTH, inEqLength))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQTYPE_HEIGHT, inEqHeight))
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQTYPE_ISO_GROUP, inIsoGroup));
        try {
            return (PoolMemberEquipType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        } catch (Exception e) {
            return null;
        }
    }

    public static PoolMemberEquipType createPoolMemberEquipType(PoolMember inPoolMember, EquipNominalLengthEnum inEqLength, EquipIsoGroupEnum inIsoGroup, EquipNominalHeightEnum inEqHeight) {
        PoolMemberEquipType poolMemberEquipType = new PoolMemberEquipType();
        poolMemberEquipType.setPooleqtypePoolMember(inPoolMember);
        poolMemberEquipType.setPooleqtypeIsoGroup(inIsoGroup);
        poolMemberEquipType.setPooleqtypeLength(inEqLength);
        poolMemberEquipType.setPooleqtypeHeight(inEqHeight);
        // Joined is stamped with the current time. Because isCurrentlyInUse needs the current time
        // to be strictly after joined, a check at that very instant does not yet count the type.
        poolMemberEquipType.setPooleqtypeJoined(ArgoUtils.timeNow());
        // A member with no type set yet gets a new one, so includesEqType sees the new row at
        // once.
        Set poolMemEquipTypeSet = inPoolMember.getPoolmbrEquipTypes();
        if (poolMemEquipTypeSet == null) {
            poolMemEquipTypeSet = new HashSet();
            inPoolMember.setPoolmbrEquipTypes(poolMemEquipTypeSet);
        }
        // Saving comes before adding. If save assigns the gkey, the row is hashed into the HashSet
        // by that gkey, the hash PoolMemberEquipTypeHbr keeps from then on.
        HibernateApi.getInstance().save(poolMemberEquipType);
        poolMemEquipTypeSet.add(poolMemberEquipType);

        return poolMemberEquipType;
    }

    @Nullable
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = null;
        MetafieldIdList uniqueFields = new MetafieldIdList();
        uniqueFields.add(PoolField.POOLEQTYPE_POOL_MEMBER);
        uniqueFields.add(PoolField.POOLEQTYPE_LENGTH);
        uniqueFields.add(PoolField.POOLEQTYPE_ISO_GROUP);
        uniqueFields.add(PoolField.POOLEQTYPE_HEIGHT);
        // A missing height or ISO group becomes an empty key so the message can still be built.
        // Length has no such fallback and is reported as a required field instead.
        String eqHeightGkey = getPooleqtypeHeight() == null ? "" : getPooleqtypeHeight().getKey();
        String eqIsoCodeGkey = getPooleqtypeIsoGroup() == null ? "" : getPooleqtypeIsoGroup().getKey();
        String eqType;
        if (getPooleqtypeLength() == null) {
            bv = BizViolation.createFieldViolation(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, null, PoolField.POOLEQTYPE_LENGTH);
        } else {
            // For example, length key A, group key B and no height give the text "A,B, " for the
            // message.
            eqType = getPooleqtypeLength().getKey() + "," + eqIsoCodeGkey + ", " + eqHeightGkey;
            // Uniqueness is checked only when a length is present, so a missing length reports
            // just the required-field violation.
            if (!isUniqueInClass(uniqueFields)) {
                bv = BizViolation.createFieldViolation(InventoryPropertyKeys.POOL_NON_UNIQUE_EQ_CLASS, null, null, eqType, getPooleqtypePoolMember().getPoolmbrEqOper().getBzuId());
            }
        }
        return bv;
    }

    public boolean isCurrentlyIncluded(EquipNominalLengthEnum inEqLength, EquipIsoGroupEnum inEqGroup, EquipNominalHeightEnum inEqHeight) {
        boolean matched = false;
        // The arguments must be non-null, since equals is called on them; a null stored value
        // simply fails the match. The date window is checked only after all three values match.
        if (inEqLength.equals(getPooleqtypeLength()) && inEqGroup.equals(getPooleqtypeIsoGroup()) && inEqHeight.equals(getPooleqtypeHeight())) {
            matched = isCurrentlyInUse();
        }
        return matched;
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


    /**
     * Both bounds are exclusive and a null bound is open. For example, with joined 09:00 and
     * removed 17:00, 12:00 gives true, while 17:00 gives false because it is not before removed.
     */
    boolean isCurrentlyInUse() {
        Date joined = getPooleqtypeJoined();
        Date removed = getPooleqtypeRemoved();
        Date currentDate = TimeUtils.getCurrentTime();
        return (joined == null || currentDate.after(joined)) && (removed == null || currentDate.before(removed));

    }

    /**
     * Loads the row by primary key through HibernateApi.load and casts it to this type.
     */
    public static PoolMemberEquipType hydrate(Serializable inPrimaryKey) {
        return (PoolMemberEquipType) HibernateApi.getInstance().load(PoolMemberEquipType.class, inPrimaryKey);
    }
}
