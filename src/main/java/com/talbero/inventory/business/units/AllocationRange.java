package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeArAccessor;
import com.talbero.argo.business.xps.mediators.IXpeArMutator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InvField;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An allocation range entity that defaults its stack area type to zero, can be built with a
 * primary key and yard, and can be looked up by that primary key.
 */
public class AllocationRange extends AllocationRangeHbr implements Auditable, IXpeArAccessor, IXpeArMutator {
    public AllocationRange() {
      // Every range starts with stack area type 0, and the two-argument constructor keeps this
      // default because it calls this first.
      setArStackAreaType(0L);
    }

    public AllocationRange(@NotNull Long inArPkey, @NotNull Yard inYard) {
        this();
        setArPkey(inArPkey);
        setArYard(inYard);
    }

    public static AllocationRange findAllocationRange(Serializable inPKey) {
	    DomainQuery dq = QueryUtils.createDomainQuery("AllocationRange")
	            .addDqPredicate(PredicateFactory.eq(InvField.AR_PKEY, inPKey));
	    // The query matches on the primary-key field and sets no ordering.
	    List<AllocationRange> arList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

	    // Returns null when nothing matches; if several ranges share the key, whichever row the
	    // query returns first is the one returned.
	    return (!arList.isEmpty()) ? arList.get(0) : null;
	}

    /**
     * @see Auditable#vetAuditEvent(com.talbero.framework.persistence.AuditEvent)
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Accepts every audit event unchanged.
        return inAuditEvent;
    }
}
