/*
 * Limits the shared work-assignment query to the assignments that one work instruction refers to
 * through its CHE and ITV work-assignment fields. createQuery calls getWaGkeysForWi, which reads
 * the instruction named by the first element of the "source" attribute list and collects its
 * assignment keys.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shared table manager which queries the work assignments of the inspected work instruction.
 *
 */
public class WiWorkAssignmentInspectionUiTableManager extends DefaultSharedUiTableManager {

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public DataQuery createQuery() {
        DomainQuery dq = (DomainQuery) super.createQuery();
        Collection<Long> waGkeysForWi = getWaGkeysForWi();
        // Keys found: the query is restricted to exactly those assignment keys.
        if(!waGkeysForWi.isEmpty()) {
            dq.addDqPredicate(PredicateFactory.in(ArgoField.WORKASSIGNMENT_GKEY, waGkeysForWi));
        }else {
            // With no keys, an always-false predicate is added rather than leaving the query
            // unfiltered, so the table lists no assignments at all.
            dq.addDqPredicate(PredicateFactory.alwaysFalse(ArgoField.WORKASSIGNMENT_GKEY));
        }
        return dq;
    }


    /**
     * Returns zero, one or two keys; if both fields hold the same key it is added twice, since
     * duplicates are not removed.
     */
    private Collection<Long> getWaGkeysForWi() {
        List<Long> waGkeys = new ArrayList<Long>();
        Serializable wiGkey = (Serializable) ((List) getAttribute("source")).get(0);
        MetafieldIdList waMfids = new MetafieldIdList(new MetafieldId[]{MovesField.WI_CHE_WORK_ASSIGNMENT, MovesField.WI_ITV_WORK_ASSIGNMENT});
        ValueObject valueObject = FrameworkPresentationUtils.getEntityFieldValues("WorkInstruction", wiGkey, waMfids, false);
        // Each field is read twice, once for the null check and once for the add, and it must hold
        // a Long or the cast fails.
        if (valueObject.getFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT) != null) {
            waGkeys.add((Long) valueObject.getFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT));
        }
        if (valueObject.getFieldValue(MovesField.WI_ITV_WORK_ASSIGNMENT) != null) {
            waGkeys.add((Long) valueObject.getFieldValue(MovesField.WI_ITV_WORK_ASSIGNMENT));
        }
        return waGkeys;
    }

}
