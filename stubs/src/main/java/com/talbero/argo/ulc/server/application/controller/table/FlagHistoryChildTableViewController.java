package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;

/**
 * Stand-in for the host framework: the holds and permissions history of an entity, as a child table: the flags applied
 * to the master entity (the stand-in store's keys are unique across entities, so its key finds them).
 */
public class FlagHistoryChildTableViewController extends ArgoDefaultVariformChildTableViewController {
    public FlagHistoryChildTableViewController(String inTableVariformId, String inFormVariformId, String inAppliedToEntity) {
        super(inTableVariformId, inFormVariformId, "flagAppliedToPrimaryKey");
    }

    protected DataQuery createQuery() {
        return QueryUtils.createDomainQuery("Flag").addDqPredicate(PredicateFactory.eq(getMasterRefField(), getMasterPrimaryKey()));
    }
}
