/*
 * Lists guarantee records, restricted by guarantee type to what the current user's privileges
 * allow. When a visit key is present, it also restricts them to guarantees applied to that visit's
 * chargeable unit events with applied-to class INV. The type filter is always added. The visit
 * filter is skipped when the parent command supplies no visit key.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitGuaranteeUiTableManager extends DefaultSharedUiTableManager {



    @Override
    public DataQuery createQuery() {

        DomainQuery dataQuery = (DomainQuery) super.createQuery();


        UserContext context = FrameworkPresentationUtils.getUserContext();

        // Four type groups. OAC and credit preauthorize share one privilege pair; waiver, pre-pay
        // and paid each have their own.
        PredicateIntf oacOrCreditPreauthorize = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.OAC, GuaranteeTypeEnum.CREDIT_PREAUTHORIZE});
        PredicateIntf waiver = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.WAIVER});
        PredicateIntf prepay = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PRE_PAY});
        PredicateIntf paid = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PAID});

        Junction disjunction = PredicateFactory.disjunction();

        // Either the VIEW or the EDIT privilege of a pair lets that group's types through.
        // Example: a user holding only UNIT_WAIVER_VIEW gets a disjunction with the single waiver
        // predicate, so only WAIVER rows remain.
        if (ArgoPrivs.UNIT_GUARANTEE_VIEW.isAllowed(context) || ArgoPrivs.UNIT_GUARANTEE_EDIT.isAllowed(context)) {
            disjunction.add(oacOrCreditPreauthorize);
        }
        if (ArgoPrivs.UNIT_WAIVER_VIEW.isAllowed(context) || ArgoPrivs.UNIT_WAIVER_EDIT.isAllowed(context)) {
            disjunction.add(waiver);
        }
        if (ArgoPrivs.UNIT_PREPAY_GUARANTEE_VIEW.isAllowed(context) || ArgoPrivs.UNIT_PREPAY_GUARANTEE_EDIT.isAllowed(context)) {
            disjunction.add(prepay);
        }
        if (ArgoPrivs.UNIT_PAID_GUARANTEE_VIEW.isAllowed(context) || ArgoPrivs.UNIT_PAID_GUARANTEE_EDIT.isAllowed(context)) {
            disjunction.add(paid);
        }

        // If none of the privileges is held, a filter matching no row is added, so no row passes
        // this step.
        if (disjunction.getPredicateCount() > 0) {
            dataQuery.addDqPredicate(disjunction);
        } else {
            dataQuery.addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_GKEY));
        }

        // With no visit key, the visit filter is skipped and only the privilege filter limits the
        // rows.
        Serializable ufvGkey = getUfvGkey();
        if (ufvGkey != null) {
            // Collects the chargeable unit events of this visit; the visit key is read a second
            // time here.
            DomainQuery subQuery1 = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                    .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, getUfvGkey()));

            // A guarantee is kept only if it is applied to one of those events and its applied-to
            // class is INV.
            dataQuery.addDqPredicate(PredicateFactory.subQueryIn(subQuery1, ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY));
            dataQuery.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
        }
        return dataQuery;
    }

    /**
     * Returns null for an empty source list, which makes createQuery skip the visit filter.
     */
    private Serializable getUfvGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = this.getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            com.talbero.framework.presentation.command.VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }
        return gkeys.isEmpty() ? null : gkeys.get(0);
    }
}
