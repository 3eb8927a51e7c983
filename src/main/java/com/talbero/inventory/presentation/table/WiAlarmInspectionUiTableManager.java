/*
 * Narrows the inherited alarm query to one work instruction: alarms recorded against the
 * instruction, plus, when it has a unit facility visit, alarms recorded against that visit.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.AllEcAlarmsUiTableManager;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.api.MovesCompoundField;

import java.io.Serializable;
import java.util.List;

public class WiAlarmInspectionUiTableManager extends AllEcAlarmsUiTableManager {


    /**
     *
     * Method adds additional predicates to the query.
     *
     */
    @Override
    public DataQuery createQuery() {
        DomainQuery dq = (DomainQuery) super.createQuery();
        // The "source" attribute must be a list whose first element is the instruction key, so a
        // missing or empty list makes this line throw.
        Serializable workInstructionGkey = (Serializable) ((List) getAttribute("source")).get(0);
        Serializable ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("WorkInstruction", workInstructionGkey, MovesCompoundField.WI_UYV_UFV);

        // With a visit key, a match on either key is enough; without one, only the instruction key
        // is matched.
        if (ufvGkey != null) {
            dq.addDqPredicate(PredicateFactory.disjunction().add(PredicateFactory.eq(ArgoField.ECALARM_UFV_GKEY, ufvGkey))
                    .add(PredicateFactory.eq(ArgoField.ECALARM_WORK_INSTRUCTION_GKEY, workInstructionGkey)));
        } else
            dq.addDqPredicate(PredicateFactory.eq(ArgoField.ECALARM_WORK_INSTRUCTION_GKEY, workInstructionGkey));

        return dq;
    }


}
