package com.talbero.argo.presentation;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;

/** Stand-in for the host framework: a query list of values over carrier visits. */
public class CarrierVisitDomainQueryLov extends DomainQueryLov {
    public CarrierVisitDomainQueryLov(DomainQuery inQuery, Style inStyle) {
        super(inQuery, inStyle);
    }
}
