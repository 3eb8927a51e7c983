/*
 * Finds allocation groups and their ranges through domain queries run by the Roastery hibernate
 * API. findAllAllocationRangesForUfv starts from the UfvAllocationGroup links of one ufv gkey and
 * keeps only groups that are present and active. It then gathers each kept group's ranges through
 * findAllocationRanges. The one-argument overloads fix the active-only flag: false for a single
 * group, true for a ufv.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.AllocationsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class AllocationsManagerPea implements AllocationsManager {
    @Override
    public AllocationGroup findAllocationGroup(Serializable inPKey) {
        try {
            DomainQuery dq = QueryUtils.createDomainQuery("AllocationGroup")
                    .addDqPredicate(PredicateFactory.eq(InvField.AG_PKEY, inPKey));
            return (AllocationGroup) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        } catch (BizFailure inE) {
            LOGGER.error("Non-unique result of AG query by PKey " + inPKey);
            return null;
        }
    }

    @Override
    @NotNull
    public List<AllocationRange> findAllocationRanges(AllocationGroup inAg, boolean inOnlyActiveAR) {
        DomainQuery dq = QueryUtils.createDomainQuery("AllocationRange")
                .addDqPredicate(PredicateFactory.eq(InvField.AR_OWNER_REF, inAg.getAgPkey()));
        // When the flag is false no active filter is added, and active and inactive ranges both
        // come back. When the predicate is added, its value is always true.
        if (inOnlyActiveAR) {
            dq.addDqPredicate(PredicateFactory.eq(InvField.AR_ACTIVE, inOnlyActiveAR));
        }
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    @Override
    public List<AllocationRange> findAllAllocationRangesForUfv(@NotNull Long inUfvGkey, boolean inOnlyActiveAR) {
        List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(inUfvGkey);
        if (ufvAgList.isEmpty()) {
            LOGGER.debug("No AGs found for container gkey " + inUfvGkey);
        }

        List<AllocationRange> allocationRanges = new ArrayList<AllocationRange>();
        for (UfvAllocationGroup ufvAllocationGroup: ufvAgList) {
            AllocationGroup allocationGroup = ufvAllocationGroup.getUfvagAg();
            // getAgActive is unboxed here, so a group reaching this check needs a non-null active
            // flag.
            if (allocationGroup != null && allocationGroup.getAgActive()) {
                allocationRanges.addAll(findAllocationRanges(allocationGroup, inOnlyActiveAR));
            }
        }
        // The result is an empty list, not null, when there are no links or no active groups. A
        // group linked twice contributes its ranges twice.
        return allocationRanges;
    }

    @Override
    @NotNull
    public List<AllocationRange> findAllocationRanges(AllocationGroup inAg) {
        return findAllocationRanges(inAg, false);
    }

    @Override
    public List<AllocationRange> findAllAllocationRangesForUfv(@NotNull Long inUfvGkey) {
        return findAllAllocationRangesForUfv(inUfvGkey, true);
    }

    private static final Logger LOGGER = Logger.getLogger(AllocationsManagerPea.class);
}
