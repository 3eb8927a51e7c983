/*
 * Links a unit facility visit to an allocation group within a yard, and lists a visit's links in
 * group-priority order. findUfvAGsForUfv loads the links for one visit key and sorts them with
 * UfvAgComparator. The lowest priority value comes first, and links lacking a group or priority go
 * last. Audit events pass through unchanged.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InvField;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UfvAllocationGroup extends UfvAllocationGroupHbr implements Auditable{

    public UfvAllocationGroup() { super(); }

    /**
     * Sets all three links but leaves the key null, so equals and hashCode work by identity until
     * a key is assigned.
     */
    public UfvAllocationGroup(@NotNull UnitFacilityVisit inUfv, @NotNull AllocationGroup inAG, @NotNull Yard inYard) {
        this();
        this.setUfvagUfv(inUfv);
        this.setUfvagAg(inAG);
        this.setUfvagYard(inYard);
    }

    /**
     * Replaces only the group; the visit and yard links are kept.
     */
    public void updateUfvAgAllocationGroup(AllocationGroup inAllocationGroup){
          this.setUfvagAg(inAllocationGroup);
    }

    public static List<UfvAllocationGroup> findUfvAGsForUfv(Serializable inUfvGkey){
        DomainQuery dq = QueryUtils.createDomainQuery("UfvAllocationGroup")
                .addDqPredicate(PredicateFactory.eq(InvField.UFVAG_UFV, inUfvGkey));
        List<UfvAllocationGroup> result = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        // Example: links with priorities 2, none and 1 come back ordered 1, 2, then the one
        // without a priority.
        result.sort(new UfvAgComparator());
        return result;
    }

    private static class UfvAgComparator implements Comparator<UfvAllocationGroup> {

        @Override
        public int compare(UfvAllocationGroup inUfvAg1, UfvAllocationGroup inUfvAg2) {
            // A missing link, group or priority sorts after those with a priority rather than
            // throwing.
            AllocationGroup ag1 = inUfvAg1 == null ? null : inUfvAg1.getUfvagAg();
            AllocationGroup ag2 = inUfvAg2 == null ? null : inUfvAg2.getUfvagAg();
            boolean missing1 = ag1 == null || ag1.getAgPriority() == null;
            boolean missing2 = ag2 == null || ag2.getAgPriority() == null;
            if (missing1 || missing2) {
                // Boolean.compare ranks false before true, so a missing entry sorts after a
                // present one. Two missing entries compare as 0.
                return Boolean.compare(missing1, missing2);
            }
            return ag1.getAgPriority().compareTo(ag2.getAgPriority());
        }
    }

    @Override
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Returns the event as given, so every audit event for this entity is kept unmodified.
        return inAuditEvent;
    }
}
