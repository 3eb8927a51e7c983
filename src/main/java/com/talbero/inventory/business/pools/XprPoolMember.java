/*
 * Exposes a PoolMember through the IXpePoolMemberAccessor interface. Scalar getters read straight
 * from the member and return null when it, or the related pool or operator, is null. The chassis
 * and container flags scan the member's equipment classes. The equipment-type getter turns each
 * in-use member equipment type into the matching EquipType ids by running one domain query per
 * entry.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.mediators.IXpePoolMemberAccessor;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XprPoolMember implements IXpePoolMemberAccessor {
    private final PoolMember _poolMember;
    private static final Logger LOGGER = Logger.getLogger(XprPoolMember.class);


    public XprPoolMember(PoolMember inPoolMember) {
        _poolMember = inPoolMember;
    }

    @Nullable
    public Long getPoolmemberPoolGkey() {
        if (_poolMember != null) {
            Pool pool = _poolMember.getPoolmbrPool();
            if (pool != null) {
                return pool.getPoolGkey();
            }
        }
        return null;
    }

    @Nullable
    public Long getPoolmemberGkey() {
        if (_poolMember != null) {
            return _poolMember.getPoolmbrGkey();
        }
        return null;
    }

    /**
     * No value is read from the member here; this getter returns null in every case.
     */
    @Nullable
    public Long getPoolmemberPkey() {
        return null;
    }

    @Nullable
    public String getPoolmemberLineOp() {
        if (_poolMember != null) {
            ScopedBizUnit bizUnit = _poolMember.getPoolmbrEqOper();
            if (bizUnit != null) {
                return bizUnit.getBzuId();
            }
        }
        return null;
    }

    /**
     * containsEqClass returns Boolean.TRUE or Boolean.FALSE, never null, so callers can unbox this
     * result directly.
     */
    public Boolean getPoolmemberAllowChassis() {
        return containsEqClass(EquipClassEnum.CHASSIS);
    }

    public Boolean getPoolmemberAllowContainer() {
        return containsEqClass(EquipClassEnum.CONTAINER);
    }

    /**
     * Returns TRUE at the first class entry whose enum equals inClass, and FALSE for a null
     * member, a null set or no match. Entries that are not PoolMemberEqClass are ignored, and no
     * in-use check is made here.
     */
    private Boolean containsEqClass(EquipClassEnum inClass) {
        if (_poolMember != null) {
            Set poolMemClasses = _poolMember.getPoolmbrEqClasses();
            if (poolMemClasses != null) {
                Iterator iter = poolMemClasses.iterator();
                while (iter.hasNext()) {
                    Object o = iter.next();
                    if (o instanceof PoolMemberEqClass) {
                        PoolMemberEqClass eqClass = (PoolMemberEqClass) o;
                        if (inClass.equals(eqClass.getPooleqclassEqClassEnum())) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return Boolean.FALSE;
    }

    public String[] getPoolmemberEquipTypes() {
        LOGGER.debug("In getPoolmemberEquipTypes(()");
        if (_poolMember != null) {
            LOGGER.debug("Pool Member is not null in getPoolmemberEquipTypes");
            // lookupEquipTypes dereferences _poolMember without a check, so it is only called
            // after the null test above.
            return lookupEquipTypes();
        }
        return new String[0];
    }

    /**
     * Each in-use member type queries EquipType for rows with the same nominal height, ISO group
     * and nominal length, and collects their ids. One member type can therefore add several ids,
     * or none when no EquipType matches. For example, two in-use entries matching one and two
     * types give an array of three ids.
     */
    private String[] lookupEquipTypes() {
        Set poolMemEquipTypeSet = _poolMember.getPoolmbrEquipTypes();
        if (poolMemEquipTypeSet != null && !poolMemEquipTypeSet.isEmpty()) {
            Collection<String> equipTypeList = new ArrayList<String>();
            for (Iterator poolMemEquipTypeIter = poolMemEquipTypeSet.iterator(); poolMemEquipTypeIter.hasNext(); ) {
                Object obj = poolMemEquipTypeIter.next();
                PoolMemberEquipType peType = (PoolMemberEquipType) obj;
                // The cast above assumes every entry is a PoolMemberEquipType; entries not in use
                // add nothing to the result and trigger no query.
                if (!peType.isCurrentlyInUse()) {
                    LOGGER.info("PoolMemberEquipType [" + peType + "] is currently not in use and hence not put in the cache.");
                    continue;
                }
                DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
                        .addDqField(ArgoRefField.EQTYP_ID)
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_NOMINAL_HEIGHT, peType.getPooleqtypeHeight()))
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_ISO_GROUP, peType.getPooleqtypeIsoGroup()))
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_NOMINAL_LENGTH, peType.getPooleqtypeLength()));
                List vos = HibernateApi.getInstance().findValueObjectsByDomainQuery(dq);
                if (vos != null && !vos.isEmpty()) {
                    for (Iterator vosIter = vos.iterator(); vosIter.hasNext(); ) {
                        Object o = vosIter.next();
                        // Results that are not ValueObjects are logged and skipped rather than
                        // failing the whole lookup.
                        if (o instanceof ValueObject) {
                            ValueObject vo = (ValueObject) o;
                            equipTypeList.add((String) vo.getFieldValue(ArgoRefField.EQTYP_ID));
                        } else {
                            LOGGER.fatal("findValueObjectsByDomainQuery method returned a List that included an element that was not of type ValueObject");
                        }
                    }
                }
            }
            return equipTypeList.toArray(new String[equipTypeList.size()]);
        }
        // An empty array, not null, when the member has no equipment types.
        return new String[0];
    }
}
