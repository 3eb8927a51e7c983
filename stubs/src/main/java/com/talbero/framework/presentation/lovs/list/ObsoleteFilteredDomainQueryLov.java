package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;

/** Stand-in for the host framework: a query list of values with an obsolete-entries filter (not applied here). */
public class ObsoleteFilteredDomainQueryLov extends DomainQueryLov {
    public ObsoleteFilteredDomainQueryLov(DomainQuery inQuery, Style inStyle, String inFilter) {
        super(inQuery, inStyle);
    }
}
