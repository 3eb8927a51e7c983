/*
 * Table manager that builds its rows from a business request instead of a data query, listing the
 * bill of lading goods records for one unit facility visit.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UnitBillOfLadingSharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * A null query leaves the rows to createCustomModel.
     */
    @Override
    public DataQuery createQuery(){
        return null;
    }

    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {

        List<ValueObject> vaos = new ArrayList<ValueObject>();
        BizRequest req = new BizRequest(getRequestContext().getUserContext());
        Serializable ufvGkey = null;

        // The UFV key comes from the masterRefFieldValue attribute; without it no request is sent
        // and the list is empty.
        ufvGkey = (Serializable) getAttribute("masterRefFieldValue");
        if (ufvGkey != null) {
            req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), ufvGkey);
            BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "invGetUnitBlGoodsBls");
            QueryResult qt = bizResponse.getQueryResult();
            // A response without a query result also yields an empty list.
            if (qt != null) {
                vaos = qt.getRetrievedResults();
            }
        }

        return vaos;
    }
}
