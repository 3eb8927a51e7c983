/*
 * Lists the guarantees and waivers applied to the chargeable unit events of one unit facility
 * visit, filtered by the guarantee types the user may see. The visit gkey reaches this class only
 * through createCustomModel, which stores it in _ufvGkey and returns null. createQuery later reads
 * that field, so createCustomModel has to run first. createQuery adds three conditions to the base
 * query: the permission filter, membership of the applied-to key in the visit's chargeable events,
 * and an applied-to class of INV.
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
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *	Shared FormUiTable Manager for listing the guaranteeLineItems(Guarantees/Waivers) associated with a UFV.
 * Usage as an attribute in UFV var set --> <attribute level="detail"> <component
 * className="com.talbero.framework.presentation.ui.FormSharedUiPane">
 * <propertyValue propName="tableManagerClass">
 * <propertyValue propName="showPanelTitle">true</propertyValue>
 */
public class GuaranteeListSharedUiTableManager extends AbstractSharedUiTableManager {

    private static final Logger LOGGER = Logger.getLogger(GuaranteeListSharedUiTableManager.class);

    public DataQuery createQuery() {
        DomainQuery dataQuery = (DomainQuery) super.createQuery();
        dataQuery = getEnhancedQueryWithPermissions(dataQuery);

        // Selects the chargeable unit events whose BEXU_UFV_GKEY equals the stored visit gkey. A
        // guarantee row is kept when its GNTE_APPLIED_TO_PRIMARY_KEY is among them and its
        // GNTE_APPLIED_TO_CLASS is INV.
        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent").
                addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, _ufvGkey));
        return dataQuery.addDqPredicate(PredicateFactory.subQueryIn(dq, ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY)).
                addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
    }


    /**
     * @param inArgs inArgs
     * @return List<ValueObject>
     * @throws BizViolation
     */
    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        LOGGER.debug("ufvGkey is set to null before initializing");
        // With null inArgs the field keeps whatever value an earlier call stored.
        if (inArgs != null) {
            _ufvGkey = (Serializable) inArgs.get("masterRefFieldValue");
        }
        LOGGER.debug("ufvGkey is initialised to:" + _ufvGkey);
        return null;
    }

    /**
     * Returns the View Query with fields based on VIEW permissions of the user
     *
     * @param inDataQuery query to restrict
     * @return DomainQuery based on user's VIEW permissions on OAC/Credit Pre-autorizations/Waivers/Prepay guarantees/Paid Guarantees.
     */
    private DomainQuery getEnhancedQueryWithPermissions(DomainQuery inDataQuery) {
        // Each guarantee category is included when the user holds either its VIEW or its EDIT
        // privilege, and the included categories are OR-ed. For example, a user with
        // UNIT_WAIVER_VIEW and UNIT_PAID_GUARANTEE_EDIT only sees rows of type WAIVER or PAID. OAC
        // and CREDIT_PREAUTHORIZE share one privilege pair.
        UserContext context = getRequestContext().getUserContext();
        PredicateIntf oacOrCreditPreauthorize = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE,
                new GuaranteeTypeEnum[]{GuaranteeTypeEnum.OAC, GuaranteeTypeEnum.CREDIT_PREAUTHORIZE});
        PredicateIntf waiver = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.WAIVER});
        PredicateIntf prepay = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PRE_PAY});
        PredicateIntf paid = PredicateFactory.in(ArgoExtractField.GNTE_GUARANTEE_TYPE, new GuaranteeTypeEnum[]{GuaranteeTypeEnum.PAID});
        Junction disjunction = PredicateFactory.disjunction();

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

        // When the user holds none of these privileges, the disjunction stays empty and a
        // predicate matching no row is added instead.
        if (disjunction.getPredicateCount() > 0) {
            inDataQuery.addDqPredicate(disjunction);
        } else {
            inDataQuery.addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_GKEY));
        }
        return inDataQuery;
    }

    /**
     * Visit gkey copied from the masterRefFieldValue argument; it stays null until
     * createCustomModel has been given arguments that contain that key.
     */
    private
    @Nullable
    Serializable _ufvGkey;
}
