/*
 * Narrows the parent unit query: when it is a DomainQuery, two IN predicates are added, one on
 * transit state and one on position location type; any other query type is returned unchanged.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.presentation.UnitQuerySharedUiTableManager;

/**
 * Restricts the unit query to advised or inbound units on a truck, railcar or train.
 */

public class PreadvisedUnitsSharedUiTableManager extends UnitQuerySharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        // Nothing from the parent query is removed here; the predicates are only added on top of
        // it.
        DataQuery query = super.createQuery();
        if (query instanceof DomainQuery) {
            ((DomainQuery)query).addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND}))
                    .addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_LOC_TYPE, new LocTypeEnum[]{LocTypeEnum.TRUCK,LocTypeEnum.RAILCAR ,LocTypeEnum.TRAIN}));
        }
        return query;
    }
}
