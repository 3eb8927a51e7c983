package com.talbero.inventory.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * Table manager of the user's own container list: the unit facility visits whose keys the user put on it.
 */
public class MyContainerListSharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * The table query, restricted to the visits of the list; an empty list matches nothing.
     */
    @Override
    public DataQuery createQuery() {
        DomainQuery dq = (DomainQuery) super.createQuery();
        dq.addDqOrdering(Ordering.desc(UnitField.UFV_GKEY));
        BizResponse response = CrudDelegate.executeBizRequest(new BizRequest(FrameworkPresentationUtils.getUserContext()), "invGetMyListUfvKeys");
        Serializable[] keys = response == null || response.hasError() ? null : (Serializable[]) response.getReturnValue();
        if (keys != null && keys.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, keys));
        } else {
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, -1));
        }
        return dq;
    }
}
