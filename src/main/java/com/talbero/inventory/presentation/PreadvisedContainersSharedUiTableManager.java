/*
 * Narrows the shared table's query to unit facility visits in the advised or inbound transit state
 * whose position is on a truck, railcar or train.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

public class PreadvisedContainersSharedUiTableManager extends AbstractSharedUiTableManager {

    @SuppressWarnings("unchecked")
    @Override
    public DataQuery createQuery() {

        DataQuery vDataQuery = super.createQuery();
        // Only a DomainQuery accepts the extra predicates; any other query from the superclass is
        // returned unchanged.
        if (vDataQuery instanceof DomainQuery) {
            ((DomainQuery) vDataQuery)
                    .addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND}))
                    .addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_LOC_TYPE, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.RAILCAR, LocTypeEnum.TRAIN}));
        }
        return vDataQuery;
    }

}
