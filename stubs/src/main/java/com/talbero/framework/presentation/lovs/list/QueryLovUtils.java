package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.Style;

/** Stand-in for the host framework: lists of values over queries that may find many entries. */
public class QueryLovUtils {
    public static Lov getLargeLov(DomainQuery inQuery, Style inStyle) {
        return new DomainQueryLov(inQuery, inStyle);
    }

    public static Lov getLargeObsoletableLov(DomainQuery inQuery, Style inStyle, String inFilter) {
        return new ObsoleteFilteredDomainQueryLov(inQuery, inStyle, inFilter);
    }
}
