package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;

/** Stand-in for the host framework: a list-of-values key carrying the query that lists the values. */
public interface IDomainQueryLovKey extends LovKey {
    DomainQuery getDomainQuery();

    void setStyle(Style inStyle);

    /** How the entries are labelled (null when no style was set). */
    Style getStyle();
}
