/*
 * Lists the plans found for a carrier visit as beans, each pairing one plan's gkey with that
 * visit. findPlans runs the unit finder's findAllPlans query and converts each row by taking the
 * gkey from its first column. A null visit returns an empty list without querying.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of plans waiting for cancellations.
 *
 */
public class PlanCancellationBean {
    private final Serializable _wiGkey;
    private CarrierVisit _cv;

    public PlanCancellationBean(final Serializable inWiGkey, CarrierVisit inCv) {
        _wiGkey = inWiGkey;
        _cv = inCv;
    }


    public static List<PlanCancellationBean> findPlans(CarrierVisit inCv) {
        if (inCv == null) {
            return new ArrayList<PlanCancellationBean>();
        }
        QueryResult queryResult  = AbstractEcMessageHandler.getUnitFinder().findAllPlans(inCv);
        // Presizing to the query's total count affects only the list's capacity; rows are added as
        // the iterator yields them.
        List<PlanCancellationBean> planCancellationBeanList = new ArrayList<>(queryResult.getTotalResultCount());
        queryResult.getIterator().forEachRemaining(qr -> planCancellationBeanList.add(convertQueryResult2Bean((Object[])qr, inCv)));
        return planCancellationBeanList;
    }

    private static PlanCancellationBean convertQueryResult2Bean(final Object[] inQr, CarrierVisit inCv) {
        // Only column 0 is read, and every bean gets the same CarrierVisit that was passed to
        // findPlans.
        Serializable wiGkey = (Serializable) inQr[0];
        return new PlanCancellationBean(wiGkey, inCv);
    }

    public Serializable getWiGkey() {
        return _wiGkey;
    }

    public CarrierVisit getCv() {
        return _cv;
    }
}
